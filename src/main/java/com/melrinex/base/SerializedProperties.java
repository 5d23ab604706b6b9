/*
 * Wraps java.util.Properties with a flat text form. serialize joins key/value pairs with
 * PAIR_DELIMITER and can pass the bytes through Codecs.encode. The two-argument constructor
 * reverses this: it optionally decodes, splits on the delimiter and re-adds each pair. Null values
 * are stored as a marker string, since Properties cannot hold null, and getValue and
 * getValueAsInts turn the marker back into null. Int arrays are flattened to one string and split
 * again with Util.splitInts.
 */
package com.melrinex.base;

import com.melrinex.io.Codecs;

import java.util.Enumeration;
import java.util.Properties;

public class SerializedProperties
{
	public static final String
		PAIR_DELIMITER = "" + (char) 127 + "" + (char) 127;

	public static final String
		ITEM_DELIMITER = "";

	public static final String
		NULL_VALUE = "";


	public static final String
		FORWARD_SLASH_VALUE = "";

	public static final String
		QUOTE_VALUE = "";

	public static final String
		DBLQUOTE_VALUE = "";

	public static final String
		EMPTY_STRING_VALUE = "";

	
	
	/**
	 * Properties rejects null keys and values, which is why null is written as a marker instead.
	 */
	private Properties properties = null;	
	
	public SerializedProperties()
	{
		properties = new Properties();		
	}
		
	public int getPropertyCount()
	{
		return properties.size();
	}
			
	public SerializedProperties(String contents, boolean decode)
	{
		properties = new Properties();
		// Null or blank contents leave an empty property set instead of failing.
		if (contents == null || contents.trim().length() == 0)
			return;

		String decodedContents = (decode ? new String(Codecs.decode(contents)) : contents);
		String[] tokens = Util.splitText(decodedContents, PAIR_DELIMITER);

		for (int i=0; i<tokens.length; i++)
		{
			String token = tokens[i];
			String[] pTokens = Util.splitText(token, "");
			
			
			// Each pair is split in two; a value equal to a marker is turned back into null or an
			// empty string, and any other value is kept as is.
			if (pTokens[1].equals(decodeSerialKey("")))
				addValue(pTokens[0], (String) null);
			else
				if (pTokens[1].equals(decodeSerialKey("")))
					addValue(pTokens[0], "");
			else
				addValue(pTokens[0], pTokens[1]);
		}
	}


	public void addValue(String key, int[] value)
	{
		
		// Null and empty arrays collapse to the same marker, so getValueAsInts returns null for
		// both.
		if (value == null || value.length==0)
		{
			properties.setProperty(key, decodeSerialKey(""));
			return;
		}
		
		
		StringBuffer buf = new StringBuffer(200);
		// Each element is appended as decimal text; getValueAsInts later splits the stored string
		// back with Util.splitInts.
		for(int i=0; i<value.length; i++)
		{
			if (i==0)
				buf.append(""+value[i]);
			else
				buf.append(""+value[i]);
		}
		properties.setProperty(key, buf.toString());		
	}



	public void addValue(String key, String value)
	{
		if (value == null)
		{
			properties.setProperty(key, decodeSerialKey(""));
			return;
		}
		
		properties.setProperty(key, value);
	}


	public void addValue(String key, int value)
	{
		// Stored as decimal text so getValue(String, int) can parse it back.
		properties.setProperty(key, ""+value);
	}



	
	public int[] getValueAsInts(String key)
	{
		String intsStr = properties.getProperty(key);
		if (intsStr != null && !intsStr.equals(decodeSerialKey("")))
			return Util.splitInts(intsStr, "");
		else
			return null;
	}

	

	public String getValue(String key, String defaultValue)
	{
		// The default value also goes through the marker check.
		String value = properties.getProperty(key, defaultValue);
		if (value != null && value.equals(decodeSerialKey("")))
			value = null;
		
		return value;
	}
	

	public int getValue(String key, int defaultValue)
	{
		// The default is turned into text for the lookup and also passed to Util.parseInt; an
		// absent key with default 5 looks up "5".
		return Util.parseInt(properties.getProperty(key, ""+defaultValue), defaultValue);
	}
	

	public String serialize(boolean encode)
	{
		int counter = 0;
		
		// Sized at 30 characters per pair; StringBuffer grows past that if needed.
		StringBuffer propertiesString = new StringBuffer(30*properties.size());
		// Properties is a Hashtable, so key order is unspecified and pairs may come out in any
		// order.
		Enumeration p = properties.keys();
		while(p.hasMoreElements())
		{
			counter++;
			String key = (String) p.nextElement();
			String value = properties.getProperty(key);			
			
			// The delimiter goes before every pair but the first, so n pairs produce n-1
			// delimiters.
			if (counter > 1)
				propertiesString.append(PAIR_DELIMITER);
			
			propertiesString.append(key+"");
						
			if (value == null)
			{
				propertiesString.append(decodeSerialKey(""));
				continue;
			}
			else
				if (value.trim().length() == 0)
				{
					propertiesString.append(decodeSerialKey(""));
					continue;
				}
			
			propertiesString.append(value);
		}
		
		if (encode)
			return Codecs.encode(propertiesString.toString().getBytes());
		else
			return propertiesString.toString();
	}	

	// XORs each character with a rotating five-value key
	private static String decodeSerialKey(String input)
	{	
		char[] inputChars = input.toCharArray();
		int inputCharsLength = inputChars.length;
		char[] outputChars = inputChars;
		int i = 0;
		do
		{
			outputChars[i] = (char) (outputChars[i] ^ (char)((i % 5) == 0 ? 123 : ((i % 5) == 1 ? 47 : ((i % 5) == 2 ? 4 : ((i % 5) == 3 ? 123 : 127)))));
			i++;
		}
		while (i < inputCharsLength);
		return new String(outputChars);
	}
	
}//class
