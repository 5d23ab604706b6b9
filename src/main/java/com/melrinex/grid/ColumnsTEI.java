/*
 * Tells the JSP container which scripting variable a columns tag exposes. When the tag carries one
 * particular attribute, that attribute's value names one variable of a fixed class, declared new
 * and visible from the start of the tag. Otherwise no variable is declared. Attribute and class
 * names are kept masked, and decodeString restores them on each call.
 */
package com.melrinex.grid;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ColumnsTEI extends TagExtraInfo {
    public VariableInfo [] getVariableInfo( TagData data ) {
        if ( data.getAttribute(decodeString("")) == null )
            return new VariableInfo [] { };
        else 
            return new VariableInfo [] {
                new VariableInfo( (String)data.getAttribute(decodeString("")), 
                    decodeString(""), 
                    true, VariableInfo.AT_BEGIN )
            };
    }

    // Restores a string stored XOR-masked with a five-value rotating key.
    private static String decodeString(String string) {
        char ac[] = string.toCharArray();
        int i = ac.length;
        int j = 0;
        do {
            int key;
            switch (j % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 89;
                    break;
            }
            // The key index cycles every five characters, so the sixth character reuses the first
            // key.
            ac[j] ^= key;
            j++;
        } while (j < i);
        return new String(ac);
    }
}
