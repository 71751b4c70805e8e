/*
 * Converts between strings and UTF-8 bytes, and tests for blank text.
 */
package com.taldelor.api.utils;

import java.io.UnsupportedEncodingException;

public final class StringUtil 
{
	public static String decode(byte[] bytes)
	{
		if(bytes == null) 
		{
			return null;
		}
		try
		{
			return new String(bytes, charset);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Reached only if the charset is unsupported; decode then returns an empty string.
		return "";
	}
	
	public static String decodeRange(byte[] bytes, int offset, int length)
	{
		if(bytes == null)
		{
			return null;
		}
		try 
		{
			return new String(bytes, offset, length, charset);
		}
		catch(UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static byte[] encode(String text)
	{
		// Null text encodes as an empty array, so callers get a zero length rather than an error.
		if(text == null)
		{
			text = "";
		}
		try 
		{
			return text.getBytes(charset);
		}
		catch(UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isBlank(String text) 
	{
		// Whitespace-only text counts as blank.
		return text == null || text.trim().length() == 0;
	}
	
	private static String charset = "utf-8";
}
