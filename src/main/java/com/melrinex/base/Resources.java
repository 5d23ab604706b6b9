/*
 * Holds resource naming constants and builds image URLs. getFQImageFile starts from the request's
 * context path, then appends two segments from the helper, a separator and the caller's file name.
 * All members are static, so no instance is needed.
 */
package com.melrinex.base;

import javax.servlet.http.HttpServletRequest;

public class Resources
{
	public static final String
		DEFAULT_ROOT_SCRIPTS_DIR = "";

	public static final String
		DEFAULT_ROOT_THEMES_DIR = "";
		
	public static final String
		DEFAULT_ROOT_IMAGES_DIR = "";	

	public static final String
		RESOURCE_TYPE_JAVASCRIPT = "";

	public static final String
		RESOURCE_TYPE_CSS = "";

	public static final String
		RESOURCE_TYPE_IMAGE = "";

	public static final String
		RESOURCE_TYPE_THEME_IMAGE = "";
		
	
	protected static final String
		SCRIPTS_DIR_KEY = "";

	protected static final String
		THEMES_DIR_KEY = "";
		
	protected static final String
		IMAGES_DIR_KEY = "";			
		
	protected static final String
		JAVASCRIPT_TYPE_KEY = "";

	protected static final String
		CSS_TYPE_KEY = "";

	protected static final String
		IMAGE_TYPE_KEY = "";
		
	protected static final String
		THEME_IMAGE_TYPE_KEY = "";

	protected static final String
		IF_MODIFIED_SINCE_KEY = "";

	protected static final String
		CONTEXT_ROOT_KEY = "";
	
	private static String className = Resources.class.getName();	
	
		
	public static String getFQImageFile(HttpServletRequest request, String imageFileName)
	{
      // Plain concatenation with no checks: the file name is appended as given, so a null name
      // ends the result with the text null.
      return request.getContextPath() + decodeResourceKey("") + 
					decodeResourceKey("") + "" + imageFileName;
	}
	
	// XORs each character with a rotating five-value key
	private static String decodeResourceKey(String input)
	{	
		char[] inputChars = input.toCharArray();
		int inputCharsLength = inputChars.length;
		char[] outputChars = inputChars;
		int i = 0;
		do
		{
			// Same position-modulo-5 XOR as the other helpers, with this class's own key values;
			// index 9 uses selector 4.
			outputChars[i] = (char) (outputChars[i] ^ (char)((i % 5) == 0 ? 120 : ((i % 5) == 1 ? 76 : ((i % 5) == 2 ? 92 : ((i % 5) == 3 ? 86 : 60)))));
			i++;
		}
		while (i < inputCharsLength);
		return new String(outputChars);
	}
	
}
