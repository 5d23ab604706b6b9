/*
 * Declares, for a DataMap tag with an id, a scripting variable named by that id that is available
 * after the end tag. Tags without an id declare no variable. The variable's type name comes from
 * `decode`.
 */
package com.melrinex.grid;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/******************************************************************************
 *  DataMap tag extra information
 *
 */
public class DataMapTEI extends TagExtraInfo {
    public VariableInfo[] getVariableInfo(TagData data) {
       return (data.getId() == null) ?
          (new VariableInfo[0]) :
          (new VariableInfo[] { 
             new VariableInfo(
                   data.getId(), 
                   this.decode(""), 
                   true, 
                   VariableInfo.AT_END),
          });
    }
    
    /**
     * XORs each character with one of five constants picked by its position modulo 5.
     */
    private static String decode(String s){
		char[] array = s.toCharArray();
		int len = array.length;
		int i = 0;
		do {
			switch(i%5){
				case 0: array[i] = (char)(array[i] ^  50); break;
				case 1: array[i] = (char)(array[i] ^  58); break;
				case 2: array[i] = (char)(array[i] ^   1); break;
				case 3: array[i] = (char)(array[i] ^  55); break;
				default: array[i] = (char)(array[i] ^  40); break;
			}
			i++;
		} while (i < len);
		return new String(array);
	}
}
