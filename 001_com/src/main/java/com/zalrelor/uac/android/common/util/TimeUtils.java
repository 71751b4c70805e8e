package com.zalrelor.uac.android.common.util;

/**
 * Times as the account service reads them.
 */
public class TimeUtils {

	/**
	 * The current time in milliseconds, as a decimal string.
	 */
	public static String nowTime() {
		// The value is sent as the "t" query parameter of each request.
		return String.valueOf(System.currentTimeMillis());
	}
}
