/*
 * Declares four scripting variables for the slide show tag. Their names and types are fixed
 * strings unmasked at call time, so tag attributes such as id have no effect on them. Each is
 * declared new and is visible only after the end tag.
 */
package com.melrinex.util;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class SlideShowTEI extends TagExtraInfo {

    /**
     * All four entries are built anew on every call, and each name and its type are unmasked
     * separately.
     */
    public VariableInfo[] getVariableInfo(TagData tagData) {
        return new VariableInfo[] {
                new VariableInfo(unmaskString(""), unmaskString(""), true, VariableInfo.AT_END),
                new VariableInfo(unmaskString(""), unmaskString(""), true, VariableInfo.AT_END),
                new VariableInfo(unmaskString(""), unmaskString(""), true, VariableInfo.AT_END),
                new VariableInfo(unmaskString(""), unmaskString(""), true, VariableInfo.AT_END) };
    }

    // Each character is XOR-ed with a repeating five-value key
    private static String unmaskString(String s) {
        char chars[] = s.toCharArray();
        int charsLength = chars.length;
        int i = 0;
        do {
            // This file uses its own five-value key, which differs from the ones in the other
            // classes.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 27 : i % 5 == 1 ? 82 : i % 5 == 2 ? 1 : i % 5 == 3 ? 48 : 42));
            i++;
        } while (i < charsLength);
        return new String(chars);
    }

}
