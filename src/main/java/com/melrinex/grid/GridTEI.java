/*
 * Tells the JSP container which scripting variables the grid tag declares, giving each a name and
 * a type name from decodeString. One variable with a fixed name is always declared with NESTED
 * scope, so it is visible only inside the tag body. When the tag has an id attribute, a second
 * variable named after that id is declared with AT_END scope, so it is available after the tag
 * closes.
 */
package com.melrinex.grid;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GridTEI extends TagExtraInfo {
	public VariableInfo[] getVariableInfo(TagData data) {
		VariableInfo uniqueGridContextInformation = new VariableInfo(decodeString(""), decodeString(""), true,
			VariableInfo.NESTED);
		if (data.getId() == null) {
			return new VariableInfo[] {uniqueGridContextInformation};
		} else {
			VariableInfo standardGridContextInformation = new VariableInfo(data.getId(), decodeString(""), true,
				VariableInfo.AT_END);			
			return new VariableInfo[] {uniqueGridContextInformation, standardGridContextInformation};
		}
	}
	
	/**
	 * Uses the same position-modulo-5 XOR scheme as GridContext but with its own five constants,
	 * so each class reverses only its own strings.
	 */
	private static String decodeString(String stringValue) {
		char[] newValue = stringValue.toCharArray();
		int lengthValue = stringValue.length();

		int i = 0;
		for (i = 0 ; i < lengthValue; i++) {
			switch (i % 5) {
			case 0:
				newValue[i] = ((char)(newValue[i]^51));
				break;
			case 1:
				newValue[i] = ((char)(newValue[i]^92));
				break;
			case 2:
				newValue[i] = ((char)(newValue[i]^94));
				break;
			case 3:
				newValue[i] = ((char)(newValue[i]^7));
				break;
			default :
				newValue[i] = ((char)(newValue[i]^38));
			}
		}

		return new String(newValue);
	}
}
