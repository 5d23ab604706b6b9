/*
 * Supplies translation-time information for a JSP tag. getVariableInfo declares one scripting
 * variable named by the tag's id attribute, with a type name produced by decryptString, which XORs
 * each character with a repeating five-value key.
 */
package com.melrinex.util;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class SnifferTEI extends TagExtraInfo {

    /**
     * Passing true makes the container declare the variable, and AT_BEGIN makes it visible from
     * the start tag to the end of the page.
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        VariableInfo info = new VariableInfo(data.getId(),
                decryptString(""),
                true,
                VariableInfo.AT_BEGIN
        );
        return new VariableInfo[]{info};
    }
private static String decryptString(String arg) {
        char[] chars = arg.toCharArray();
        int len = chars.length;
        boolean isSingle = true;
        if (len <= 1) {
            isSingle = false;
        }
        int amount = 31;
        for (int i = 0; ;) {
            if (isSingle) {
                if (i >= len) {
                    break;
                }
                isSingle = false;
                continue;
            }
            // The key is picked by index mod 5, so index 7 uses the case-2 value 96; applying the
            // same XOR again restores the character.
            char letter = chars[i];
            switch (i%5) {
                case 0:
                    amount = 31;
                    break;
                case 1:
                    amount = 111;
                    break;
                case 2:
                    amount = 96;
                    break;
                case 3:
                    amount = 61;
                    break;
                default:
                    amount = 105;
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
