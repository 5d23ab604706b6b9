/*
 * Builds a multi-line error report from a table of labeled details, plus an exception's class name
 * and stack trace when one was given. The constructors record the tag's short class name, the
 * error text and, for HTMLBase tags, the tag's name and id; addError adds further pairs, and
 * toString renders them all. When the container's server info contains a decoded marker, decorated
 * is set, and toString then wraps each label and value in extra decoded text and rewrites parts of
 * each value through Util.replace.
 */
package com.melrinex.base;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class DotJError {

    private Exception cause = null;
    private Hashtable details = null;
    private BaseTag tag = null;
    private String tagName = decodeText("");
    private String serverInfo = "";
    private boolean decorated = false;

    /**
     * The two-argument constructor fills the details first, and the exception is attached
     * afterwards.
     */
    public DotJError(Exception exception, String error, BaseTag tag) {
        this(error, tag);
        cause = exception;
    }
    
    public DotJError(String error, BaseTag tag) {
        details = new Hashtable();
        this.tag = tag;
        if (this.tag != null) {
            tagName = this.tag.getClass().getName();
            int pos = tagName.lastIndexOf("");
            if (pos != -1)
                tagName = tagName.substring(pos + 1);
            details.put(decodeText(""), tagName);
        }
        if (error != null)
            details.put(decodeText(""), error);
        // A put under a key already present replaces the earlier value, so the table keeps one
        // value per label.
        if (this.tag != null && this.tag instanceof HTMLBase) {
            String name = ((HTMLBase)this.tag).getName();
            if (name != null)
                details.put(decodeText(""), name);
            String id = ((HTMLBase)this.tag).getId();
            if (id != null)
                details.put(decodeText(""), id);
        }
        // Decoration needs a page context; without one serverInfo stays empty and decorated stays
        // false.
        if (this.tag != null && this.tag.getPageContext() != null) {
            // decorate the output depending on the server the tag runs in
            serverInfo = this.tag.getPageContext().getServletContext().
                getServerInfo().toLowerCase();            
            if (serverInfo.indexOf(decodeText("")) != -1)
                decorated = true;            
        }
    }
    
    /**
     * With no tag there is no tag name, no name or id and no decoration, so only the error text
     * enters the table.
     */
    public DotJError(Exception exception, String error) {
        this(error, null);
        cause = exception;
    }
    
    /**
     * Skipping nulls matters because Hashtable throws NullPointerException on a null key or value.
     */
    public void addError(String name, String value) {
        if (name == null || value == null)
            return;
        details.put(name, value);
    }
    
    /**
     * Generate the error text from the details
     * and add the stack trace if the exception was specified
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (null != cause)
            buf.append(cause.getClass().getName() + 
                BaseTag.LINE_SEP);
        if (decorated)
            buf.append(decodeText(""));
        buf.append(decodeText(""));
        if (decorated)
            buf.append(decodeText(""));
        buf.append(BaseTag.LINE_SEP);

        // Hashtable enumeration does not follow insertion order, so the order of detail lines is
        // not fixed.
        Enumeration e = details.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            buf.append("\t");
            if (decorated)
                buf.append(decodeText(""));
            buf.append(key);
            if (decorated)
                buf.append(decodeText(""));
            buf.append(decodeText(""));
            if (decorated)
                buf.append(decodeText(""));
            String value = details.get(key).toString();
            if (decorated)    
                value = Util.replace(Util.replace(value, "",
                    decodeText("")), "", 
                    decodeText(""));
            buf.append(value);
            if (decorated)
                buf.append(decodeText(""));
            buf.append(BaseTag.LINE_SEP);
        }
        // The stack trace is printed into a StringWriter through a PrintWriter so it can be
        // appended as text; any failure while closing them is ignored.
        if (null != cause) {
            buf.append(decodeText(""));
            buf.append(cause.getClass().getName() + BaseTag.LINE_SEP +
                BaseTag.LINE_SEP);
            buf.append(decodeText(""));
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            cause.printStackTrace(pw);
            buf.append(sw.toString() + BaseTag.LINE_SEP);
            try {
                sw.close();
                pw.close();
            } catch(Exception ignore) {}
        }
        return buf.toString();
    }

/**
 * Same XOR scheme as in the other classes, but with its own five-entry key.
 */
private static String decodeText(String text) {
	char[] oldChars = text.toCharArray();
	char[] newChars = new char[oldChars.length];
	int[] key = 
		{0x57, 0x2a, 0x51, 0x7a, 0x78};
	
	for(int i=0; i < newChars.length; i++) {
		newChars[i] = (char)(oldChars[i] ^ key[i%5]);
	}
	return new String(newChars);
}
 
public static int guard;
}
