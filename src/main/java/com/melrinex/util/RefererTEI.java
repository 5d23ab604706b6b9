/*
 * Tells the JSP container about one scripting variable that is named by the tag's id attribute. It
 * is declared new and becomes visible after the end tag. When the tag has no id, no variable is
 * declared.
 */
package com.melrinex.util;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class RefererTEI extends TagExtraInfo {
    
    public VariableInfo[] getVariableInfo(TagData tagData) {
        String id = tagData.getId();
        // Without an id, RefererTag prints the value instead of storing it, so there is nothing to
        // expose.
        if (id == null) return new VariableInfo[] {};
        // AT_END matches RefererTag, which puts the value into the page context under this id.
        return new VariableInfo[] {new VariableInfo(id, unmaskString(""), true, VariableInfo.AT_END)};
    }

    // Each character is XOR-ed with a repeating five-value key
    private static String unmaskString(String s) {
        char chars[] = s.toCharArray();
        int charsLength = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 22 : i % 5 == 1 ? 44 : i % 5 == 2 ? 68 : i % 5 == 3 ? 51 : 68));
            i++;
        } while (i < charsLength);
        return new String(chars);
    }

}
