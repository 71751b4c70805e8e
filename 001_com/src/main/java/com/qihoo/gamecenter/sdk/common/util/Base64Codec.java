package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64编解码, with the flags of android.util.Base64 (0 is DEFAULT).
 */
public class Base64Codec {

	public static byte[] encode(byte[] input, int flags) {
		return Base64.encode(input, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	/**
	 * Flags are passed through unchanged; android.util.Base64 throws IllegalArgumentException on
	 * input that isn't valid Base64.
	 */
	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}

	public static byte[] decode(String input, int flags) {
		return Base64.decode(input, flags);
	}
}
