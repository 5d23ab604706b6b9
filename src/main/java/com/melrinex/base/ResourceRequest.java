/*
 * Parses a servlet request URI into the parts needed to look up a resource. Those parts are the
 * context path, a marker token taken as the context root, a type token, a package joined from the
 * middle tokens, and the last token as the resource name. The constructor does all the parsing and
 * also reads a date header with getDateHeader. The getters return the stored results, and the
 * is-methods compare the parsed type with names from the helper.
 */
package com.melrinex.base;

import javax.servlet.http.HttpServletRequest;

public class ResourceRequest
{
	public static final String
		REQUEST_TYPE_JAVASCRIPT = "";

	public static final String
		REQUEST_TYPE_CSS = "";

	public static final String
		REQUEST_TYPE_IMAGE = "";

	public static final String
		REQUEST_TYPE_THEME_IMAGE = "";
	
	
	private String fullUrl = null;
	private String contextPath = null;
	private String contextRoot = null;
	private String type = null;
	private String packageName = null;
	private String resource = null;	
	private long ifModifiedSince = -1;		
		
	public ResourceRequest(HttpServletRequest request)
	{
		contextPath = request.getContextPath();
		fullUrl = request.getRequestURI();
		// With no URI, every parsed field stays null and ifModifiedSince keeps -1.
		if (fullUrl == null)
			return;
		String[] tokens = Util.splitText(fullUrl, "");
		
		int contextRootIndex = -1;
		for (int i=0; i<tokens.length; i++)
		{
			String token = tokens[i];
			if (decodeRequestKey("").equals(token))
			{	
				// Only the first matching token counts, hence the break.
				contextRootIndex = i;
				contextRoot = token;
				break;
			}
		}
					
		// Read before the context-root check, so the header is kept even when the URI has no
		// marker; getDateHeader returns -1 when the header is absent.
		ifModifiedSince = request.getDateHeader(decodeRequestKey(""));
		if (contextRoot == null)
			return;
				
		// Example: tokens [a, root, js, x, y, f] with the marker at index 1 give type js, a
		// package built from x and y, and resource f.
		int tokenIndex = ++contextRootIndex;
		if (tokens.length >= (tokenIndex+1))
		{
			type = tokens[tokenIndex];
			tokenIndex++;
		}
		
		// Runs from just after the type to the second-to-last token; when nothing lies between
		// them, packageName stays null.
		for (int j=tokenIndex; j<=tokens.length-2; j++)
			packageName = (packageName==null ? tokens[j] : packageName + "" + tokens[j]);
		
		resource = tokens[tokens.length-1];		
	}
	
	public String getContextPath()
	{
		return contextPath;
	}
	
	public String getFullUrl()
	{
		return fullUrl;
	}
	
	public String getResourcePhysicalName()
	{		
		if (isJavascriptRequest())
			return decodeRequestKey("") + type + "" + Util.replace(packageName, "", "") + "" + resource;
		else
			return decodeRequestKey("") + type + "" + Util.replace(packageName, "", "") + "" + resource;
	}
	
	public String getContextRoot()
	{
		return contextRoot;
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getPackage()
	{
		return packageName;
	}
	
	public String getResource()
	{
		return resource;
	}
	
	
	public long getIfModifiedSince()
	{
		return ifModifiedSince;
	}
		
	public boolean isJavascriptRequest()
	{
		return decodeRequestKey("").equals(type);
	}
	
	public boolean isCSSRequest()
	{
		return decodeRequestKey("").equals(type);
	}
	
	public boolean isImageRequest()
	{
		return decodeRequestKey("").equals(type);
	}
	
	public boolean isThemeImageRequest()
	{
		return decodeRequestKey("").equals(type);
	}		
	
	
	// XORs each character with a rotating five-value key
	private static String decodeRequestKey(String input)
	{	
		char[] inputChars = input.toCharArray();
		int inputCharsLength = inputChars.length;
		char[] outputChars = inputChars;
		int i = 0;
		do
		{
			outputChars[i] = (char) (outputChars[i] ^ (char)((i % 5) == 0 ? 88 : ((i % 5) == 1 ? 47 : ((i % 5) == 2 ? 17 : ((i % 5) == 3 ? 12 : 46)))));
			i++;
		}
		while (i < inputCharsLength);
		return new String(outputChars);
	}
	
}
