/*
 * Declares the scripting variable the upload tag exposes. When the tag has an id attribute, the
 * container gets one variable of that name, typed by the class name from xorString, declared new
 * and visible after the end tag. With no id, no variable is declared.
 */
package com.melrinex.upload;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class UploadTEI
        extends TagExtraInfo
{

    public UploadTEI()
    {
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
        String id = data.getId();
        return id != null ? new VariableInfo[] {
            new VariableInfo(id, xorString(""), true, VariableInfo.AT_END)
        } : new VariableInfo[0];
    }

    // Reverses the XOR applied to the stored string constants
    private static String xorString(String value)
    {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int i = 0;
        do
        {
            int key;
            // The key repeats every five characters (30, 106, 6, 10, 60), and XOR with the same
            // key undoes itself, so each character returns to its stored form.
            switch (i % 5)
            {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }

}
