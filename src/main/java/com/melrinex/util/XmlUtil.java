/*
 * Static helpers that append XML fragments to a StringBuffer owned by the caller, ending lines
 * with BaseTag.LINE_SEP. The writeSimpleElement overloads all lead into the four-argument form,
 * which writes a tab-indented element and can wrap its value in CDATA markers. The container start
 * and end methods write unindented lines around such elements. Literal text comes from
 * decryptString, which XORs each character with a five-value repeating key.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;

public class XmlUtil {

    public static void writeXmlHeader(StringBuffer buf) {
        if (buf != null) {
            buf.append(decryptString(""));
            buf.append(BaseTag.LINE_SEP);
        }
    }

    /**
     * The int is turned into text with String.valueOf, so 42 is written as 42.
     */
    public static void writeSimpleElement(StringBuffer buf, String elementName, int value) {
        writeSimpleElement(buf, elementName, String.valueOf(value));
    }

    /**
     * String.valueOf writes the word true or false as the element value.
     */
    public static void writeSimpleElement(StringBuffer buf, String elementName, boolean value) {
        writeSimpleElement(buf, elementName, String.valueOf(value));
    }

    public static void writeSimpleElement(StringBuffer buf, String elementName, String value) {
        // The value is written as plain text, not wrapped in CDATA.
        writeSimpleElement(buf, elementName, value, false);
    }

    public static void writeVersion(StringBuffer buf, String version) {
        // A null version writes nothing, so the version line is simply left out.
        if (version != null) {
            buf.append("\t");
            buf.append("");
            buf.append(decryptString(""));
            buf.append("");
            buf.append(version);
            buf.append("");
            buf.append("");
            buf.append(decryptString(""));
            buf.append("");
            XmlUtil.writeNewLine(buf);
        }
    }

    public static void writeSimpleElement(StringBuffer buf, String elementName, String value, boolean cdata) {
        // A null value leaves out the whole element, including its tags and newline; buf is not
        // null-checked here, so callers must pass one.
        if (value != null) {
            buf.append("\t");
            buf.append("");
            buf.append(elementName);
            buf.append("");
            // The cdata flag is tested before and after the value so the start and end markers are
            // always written as a pair.
            if (cdata) {
                writeXmlCDATAStart(buf);
            }
            buf.append(value);
            if (cdata) {
                writeXmlCDATAEnd(buf);
            }
            buf.append("");
            buf.append("");
            buf.append(elementName);
            buf.append("");
            writeNewLine(buf);
        }
    }

    /**
     * No tab is written before the element, and buf must be non-null because it is used without a
     * check.
     */
    public static void writeSimpleContainerElementStart(StringBuffer buf, String elementName) {
        buf.append("");
        buf.append(elementName);
        buf.append("");
        writeNewLine(buf);
    }

    public static void writeSimpleContainerElementEnd(StringBuffer buf, String elementName) {
        buf.append("");
        buf.append("");
        buf.append(elementName);
        buf.append("");
        writeNewLine(buf);
    }

    public static void writeXmlCDATAStart(StringBuffer buf) {
        // The null check lets callers pass no buffer without failing; in that case nothing is
        // appended.
        if (buf != null) {
            buf.append(decryptString(""));
        }
    }

    public static void writeXmlCDATAEnd(StringBuffer buf) {
        if (buf != null) {
            buf.append(decryptString(""));
        }
    }

    public static void writeNewLine(StringBuffer buf) {
        if (buf != null) {
            buf.append(BaseTag.LINE_SEP);
        }
    }
private static String decryptString(String arg) {
        char[] chars = arg.toCharArray();
        int len = chars.length;
        boolean isSingle = true;
        if (len <= 1) {
            isSingle = false;
        }
        int amount = 54;
        for (int i = 0; ;) {
            if (isSingle) {
                if (i >= len) {
                    break;
                }
                isSingle = false;
                continue;
            }
            char letter = chars[i];
            switch (i%5) {
                case 0:
                    amount = 54;
                    break;
                case 1:
                    amount = 123;
                    break;
                case 2:
                    amount = 117;
                    break;
                case 3:
                    amount = 8;
                    break;
                default:
                    amount = 79;
                    break;
            }
            chars[i] = (char) (letter ^ amount);
            i++;
            isSingle = true;
            continue;
        }
        return new String(chars);
    }
}
