/*
 * Writes a watermark image into the page when the custom tag ends. doEndTag first checks the
 * license and a marker attribute. It then puts shared scripts, lines built from imageUrl and the
 * code chosen by getLocationCode, and a footer into one buffer, and prints that buffer. imageUrl
 * and location are per-use state that release puts back to their defaults. Literal text goes
 * through decryptString, which XORs each character with a five-value repeating key.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class WatermarkTag extends BaseTag {

    public static final String LOCATION_TOP_LEFT = "";
    public static final String LOCATION_TOP_CENTER = "";
    public static final String LOCATION_TOP_RIGHT = "";
    public static final String LOCATION_BOTTOM_LEFT = "";
    public static final String LOCATION_BOTTOM_CENTER = "";
    public static final String LOCATION_BOTTOM_RIGHT = "";
    public static final String LOCATION_CENTER_LEFT = "";
    public static final String LOCATION_CENTER_CENTER = "";
    public static final String LOCATION_CENTER_RIGHT = "";
    private String imageUrl = null;
    private String location = decryptString("");

    /**
     * Restores both attributes to their defaults so a reused tag instance does not keep the
     * previous use's image or location.
     */
    public void release() {
        super.release();
        imageUrl = null;
        location = decryptString("");
    }

    public void setImageurl(String aValue) {
        this.imageUrl = aValue;
    }

    public void setLocation(String aValue) {
        this.location = aValue;
    }

    public int doEndTag() throws JspException {
        // Without a valid license the tag writes nothing but still lets the rest of the page run.
        if(!checkLicense()) return EVAL_PAGE;
        // When markAttribute returns true, the tag only logs the image URL at debug level and
        // writes no output.
        if (markAttribute(decryptString(""))) {
            if (getLogging().isDebugEnabled()) {
                getLogging().debug(new StringBuffer().append(decryptString("")).append(imageUrl).append(decryptString("")).toString());
            }
            return EVAL_PAGE;
        }
        try {
            String locationCode = getLocationCode();

            JspWriter out = pageContext.getOut();

            // 400 is only the starting capacity; the buffer grows if the scripts, lines and footer
            // need more.
            StringBuffer strbuf = new StringBuffer(400);

            writeCommonScripts(strbuf);

            strbuf.append(new StringBuffer().append(decryptString("")).append(LINE_SEP).toString());
            strbuf.append(new StringBuffer().append(decryptString("")).append(imageUrl).append(decryptString("")).append(locationCode).append(decryptString("")).append(LINE_SEP).toString());

            writeFooter(strbuf);

            // Nothing reaches the JspWriter until this single print, so an exception while
            // building the text leaves the page output unchanged.
            out.print(strbuf.toString());
            return EVAL_PAGE;
        } catch (Exception e) {
            DotJError error = new DotJError(e, e.getMessage(), this);
            // The tag is reset before rethrowing so the failed attribute values are not carried
            // into a later use; the DotJError text becomes the JspException message.
            release();
            throw new JspException(error.toString());
        }
    }

    /**
     * Compares location against each candidate in order and returns the code paired with the first
     * match, falling through to a default code when none matches; location must be non-null
     * because equals is called on it.
     */
    private String getLocationCode() {
        if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else if (location.equals(decryptString(""))) {
            return decryptString("");
        }
        else {//DEFAULT
            return decryptString("");
        }
    }
private static String decryptString(String arg) {
        char[] chars = arg.toCharArray();
        int len = chars.length;
        boolean isSingle = true;
        if (len <= 1) {
            isSingle = false;
        }
        int amount = 116;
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
                    amount = 116;
                    break;
                case 1:
                    amount = 118;
                    break;
                case 2:
                    amount = 101;
                    break;
                case 3:
                    amount = 40;
                    break;
                default:
                    amount = 44;
                    break;
            }
            // Each character is XORed in place with the key picked by its index mod 5, so index 3
            // uses 40 and index 5 starts the cycle again at 116.
            chars[i] = (char) (letter ^ amount);
            i++;
            isSingle = true;
            continue;
        }
        return new String(chars);
    }
}
