/*
 * Converts bytes to standard Base64 text and back, through static helpers on a class that cannot
 * be instantiated.
 */
package com.melrinex.io;

import java.util.Base64;

/**
 * Base64 encoding of bytes, both ways.
 */
public class Codecs
{
	private Codecs()
	{
	}

	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data)
	{
		return Base64.getDecoder().decode(data);
	}
}
