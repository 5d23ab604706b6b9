/*
 * Singleton that reports licence validity from an expiry flag fixed once, when the class is
 * initialized. Static fields initialize in textual order, so _now and _expiry are set before the
 * static block compares them. isValid simply negates isExpired. readExpiry parses an expiry
 * through UDate.newInstance; on a ParseException it prints the stack trace and returns null.
 */
package com.melrinex.base;

import java.util.Date;

public class License
{
	private static License _instance = new License();
	private static UDate _expiry = null;
	/**
	 * _expired is assigned only in the static block, so the result is not recomputed while the
	 * class stays loaded.
	 */
	private static Date _now = new Date(); // this is this time at which the class was initialized
	private static boolean _expired = false;
	
	static { _expired = (_expiry == null ? false : _now.after(_expiry.getDateAsDate())) ? false : true; }
	
	private static UDate readExpiry()
	{
		try
		{
			char[] dataChars = decodeLicenseKey("").toCharArray();
			return UDate.newInstance(decodeLicenseKey(""), new String(dataChars));
		}
		catch (java.text.ParseException pe)
		{
			pe.printStackTrace();
			return null;
		}
	}
	
	public static License getInstance()
	{
		// Returns the eagerly created instance; the private constructor prevents any other
		// instance.
		return _instance;
	}
	
	private License()
	{
		
	}
	
	
	protected UDate getExpiry()
	{
		return _expiry;
	}
	
	
	protected boolean isExpired()
	{
		return _expired;
	}

	public boolean isValid()
	{
		return !isExpired();
	}
	
	
	// XORs each character with a rotating five-value key
	private static String decodeLicenseKey(String input)
	{	
		char[] inputChars = input.toCharArray();
		int inputCharsLength = inputChars.length;
		char[] outputChars = inputChars;
		int i = 0;
		do
		{
			outputChars[i] = (char) (outputChars[i] ^ (char)((i % 5) == 0 ? 79 : ((i % 5) == 1 ? 61 : ((i % 5) == 2 ? 101 : ((i % 5) == 3 ? 90 : 56)))));
			i++;
		}
		while (i < inputCharsLength);
		return new String(outputChars);
	}
}
