package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 * 
 * Hashes passwords, device ids, URLs (as cache file names) and request signs: the MD5 of the
 * text's UTF-8 bytes, as 32 lower-case hex digits.
 */
public class PasswordEncoder {

	/**
	 * @return the MD5 of the text, null for null text
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		// A failure, such as a missing MD5 provider, is logged and gives null, the same as null
		// text.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return DisplayUtil.toHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			CommonLogger.error("PasswordEncoder", "encode", e);
		}
		return null;
	}

	public static String md5(String text) {
		return encode(text);
	}
}
