package com.melrinex.tabs;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
* The TabContainerTEI class extends TagExtraInfo for the TabContainerTag 
* and is used to define a scripting variable.
*/
public class TabContainerTEI extends TagExtraInfo {

    /**
     * Returns the VariableInfo that defines the scripting variable.
     */
    public VariableInfo[] getVariableInfo(TagData data)    {
        return new VariableInfo[] {
            new VariableInfo(data.getId(), decode(""), true,
            VariableInfo.AT_END)
            };
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
