package com.melrinex.format;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A style represents a collection of parameters that describe a style.
 */
public class Style implements Serializable {

    /**
     * The name of this style
     */
    private String name = null;

    /**
     * The attributes for this style
     */
    private Hashtable attributes = new Hashtable();


    /**
     * Creates a new Style object.
     *
     * @param name the name of this style.
     */
    public Style(String name) {
        if (name.startsWith("")) name = name.substring(1);
        this.name = name;
    }


    /**
     * Gets the name for this style.
     *
     * @return the name of this style
     */
    public String getName() {
        if (null == name) return "";
        return name;
    }


    /**
     * Adds an attribute to this style.
     *
     * @param name the name of the attribute to add
     * @param val  the value of the attribute to add
     */
    protected void addAttribute(String name, String val) {
        if (name.endsWith("")) {
            name = name.substring(0, name.length() - 1);
        }
        attributes.put(name.trim(), val.trim());
    }


    /**
     * Gets a value for a specific attribute.
     *
     * @param name the name of the attribute who's value is requested.
     * @return the value of the attribute requested.
     */
    public String getAttribute(String name) {
        String attr = (String) attributes.get(name);

        if (null == attr) return "";
        return attr;
    }


    /**
     * Gets the attribute names for this style.
     *
     * @return an iterator over the attribute names.
     */
    public Iterator getAttributeNames() {
        Enumeration e = attributes.keys();
        ArrayList a = new ArrayList();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            a.add(key);
        }

        Iterator i = a.iterator();
        return i;
    }


    /**
     * Returns this style and its attributes as XML.
     *
     * @return A String containing a dotj style.
     */
    public String toXML() {
        StringBuffer strBuf = new StringBuffer(decode("") + name
                                               + decode(""));

        strBuf.append(decode(""));

        Iterator i = getAttributeNames();
        while (i.hasNext()) {
            String name = (String) i.next();
            String val = getAttribute(name);
            strBuf.append(decode("") + name
                          + decode("")
                          + val
                          + decode(""));
        }

        strBuf.append(decode(""));
        strBuf.append(decode(""));

        return strBuf.toString();
    }


    /**
     * Decodes a string constant by XOR with a repeating five-value key.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 4;
                    break;
                default:
                    mask = 42;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
            i++;
        } while (i < cs.length);
        return new String(cs);
    }
}
