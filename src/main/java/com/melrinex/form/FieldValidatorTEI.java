package com.melrinex.form;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Defines a Tag Extra Info object for the field validation tag.
 * 
 * @see com.melrinex.form.FieldValidator
 */
public class FieldValidatorTEI 
    extends TagExtraInfo
{
    /**
     * Overwrites the getVariableInfo method.
     * @exclude
     */
    public VariableInfo[] getVariableInfo(TagData data) 
    {
        VariableInfo[] variableInfo = null;
        
        // without an id no variable is declared
        if (data.getId() == null)
        {
            return new VariableInfo[]{};
        }
        else
        {
            String variableClass = decodeString("");
            variableInfo = new VariableInfo[]
            {
                new VariableInfo(data.getId(), variableClass,
                true, VariableInfo.AT_END)
            };
        }
        
        return variableInfo;
    }

    // decodes a string with a repeating five character XOR key
    private static String decodeString(String data)
    {
        char[] rawData = data.toCharArray();
        for (int i = 0; i < rawData.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 75;
                    break;
            }
            rawData[i] = (char) (rawData[i] ^ key);
        }
        return new String(rawData);
    }
}
