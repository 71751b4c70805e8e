package com.zalrelor.uac.android.common.util;

/**
 * Base64 without line breaks, as the account service sends and expects it.
 */
public class Base64 {

	public static byte[] encodeBase64(byte[] data) {
		// NO_WRAP encodes without line breaks.
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(byte[] data) {
		// DEFAULT decoding also accepts input that contains line breaks.
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
