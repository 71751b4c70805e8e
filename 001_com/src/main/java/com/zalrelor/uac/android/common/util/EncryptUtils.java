package com.zalrelor.uac.android.common.util;

import java.security.MessageDigest;

/**
 * Digests of the account SDK.
 */
public class EncryptUtils {
	private static final String TAG = "EncryptUtils";

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null for a null input or when hashing fails.
	 */
	public static String getMD5String(String source) {
		if (null == source) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashing UTF-8 bytes makes the result the same whatever the platform charset is.
			byte[] digest = md.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask drops the sign bits of the shift. For example, byte 0xA5 (-91) >> 4 is
				// -6, and & 0xf gives 0xa, so it prints "a". Each byte gives two digits, so 16
				// bytes give 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			LOG.e(TAG, "md5 failed(Exception)", e);
			return null;
		}
	}
}
