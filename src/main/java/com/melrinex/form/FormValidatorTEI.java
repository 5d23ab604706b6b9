/*
 * Tells the JSP container which scripting variable the tag introduces: with an id attribute, one
 * variable of that name that is visible after the end tag; without one, none.
 */
package com.melrinex.form;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class FormValidatorTEI extends TagExtraInfo {
    /**
     * The variable's class name comes from decodeXorString, and true declares it as a new
     * variable.
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        if (data.getId() == null)
            return new VariableInfo[0];
        else
            return new VariableInfo[] { new VariableInfo(data.getId(),
                    decodeXorString(""), true, VariableInfo.AT_END) };
    }

    private static String decodeXorString(String s) {

        // Every character is XORed with a repeating five-value key
        char[] c = s.toCharArray();
        int len = c.length;
        int i = 0;
        do {
            // Index i takes key entry i % 5, so index 7 uses the third entry.
            switch (i % 5) {
            case 0: c[i] ^= 0x3e; break;
            case 1: c[i] ^= 0x41; break;
            case 2: c[i] ^= 0x66; break;
            case 3: c[i] ^= 0x75; break;
            default: c[i] ^= 0x19; break;
            }
            i++;
        } while (i < len);
        return new String(c);
    }
}
