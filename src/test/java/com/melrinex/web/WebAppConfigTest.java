/*
 * Checks the web application's configuration files against the compiled classes: servlet and
 * Struts classes named in web.xml and struts-config.xml must load with the right supertypes,
 * action paths and form references must match, and every tag in melrinex.tld must name loadable
 * handlers with a setter for each attribute. The parse, load and text helpers are shared by both
 * tests.
 */
package com.melrinex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebAppConfigTest {

    private static final String WEB_INF = "src/main/webapp/WEB-INF/";

    private static Document parse(String name) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Answering every external entity with empty input keeps DTD references from being fetched
        // while parsing.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder.parse(new File(WEB_INF + name));
    }

    private static Class<?> load(String name, Class<?> type) throws ClassNotFoundException {
        // Trimming drops the whitespace around class names in the XML text, and passing false
        // loads the class without running its static initialisers.
        Class<?> c = Class.forName(name.trim(), false, WebAppConfigTest.class.getClassLoader());
        assertTrue(name + " is not a " + type.getSimpleName(), type.isAssignableFrom(c));
        return c;
    }

    private static String text(Element parent, String tag) {
        // Reads only the first matching descendant; a missing element makes item(0) return null
        // and the call fail.
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    @Test
    public void servletsAndActionsNameTheirClasses() throws Exception {
        NodeList servlets = parse("web.xml").getElementsByTagName("servlet-class");
        for (int i = 0; i < servlets.getLength(); i++) {
            load(servlets.item(i).getTextContent(), HttpServlet.class);
        }

        Document struts = parse("struts-config.xml");
        // Form-bean names are collected before any action is checked, since each action's name
        // must refer to one of them.
        Set<String> beans = new HashSet<>();
        NodeList formBeans = struts.getElementsByTagName("form-bean");
        for (int i = 0; i < formBeans.getLength(); i++) {
            Element bean = (Element) formBeans.item(i);
            load(bean.getAttribute("type"), ActionForm.class);
            beans.add(bean.getAttribute("name"));
        }
        NodeList actions = struts.getElementsByTagName("action");
        for (int i = 0; i < actions.getLength(); i++) {
            Element action = (Element) actions.item(i);
            Class<?> type = load(action.getAttribute("type"), Action.class);
            // An action's path must be a slash plus the class's simple name, so a type ending in
            // .Login needs the path /Login.
            assertTrue(action.getAttribute("path").equals("/" + type.getSimpleName()));
            String bean = action.getAttribute("name");
            // getAttribute returns an empty string when name is absent, so actions without a form
            // bean pass.
            assertTrue(bean.isEmpty() || beans.contains(bean));
        }
    }

    @Test
    public void everyTagAttributeHasASetter() throws Exception {
        NodeList tags = parse("melrinex.tld").getElementsByTagName("tag");
        assertFalse(tags.getLength() == 0);
        for (int i = 0; i < tags.getLength(); i++) {
            Element tag = (Element) tags.item(i);
            Class<?> handler = load(text(tag, "tag-class"), Tag.class);
            if (tag.getElementsByTagName("tei-class").getLength() > 0) {
                load(text(tag, "tei-class"), TagExtraInfo.class);
            }
            NodeList attributes = tag.getElementsByTagName("attribute");
            for (int j = 0; j < attributes.getLength(); j++) {
                String name = text((Element) attributes.item(j), "name");
                // Builds the bean-style setter name, so the attribute size becomes setSize.
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                boolean found = false;
                for (Method m : handler.getMethods()) {
                    // getMethods includes inherited public methods, and any single-parameter
                    // method of that name counts, whatever its parameter type.
                    found |= m.getName().equals(setter) && m.getParameterCount() == 1;
                }
                assertTrue(handler.getName() + " has no " + setter, found);
            }
        }
    }
}
