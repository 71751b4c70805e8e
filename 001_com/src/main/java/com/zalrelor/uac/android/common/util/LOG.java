package com.zalrelor.uac.android.common.util;

import android.util.Log;

/**
 * Log wrapper of the account SDK: every line carries the "UAC." prefix before the caller's tag.
 */
public class LOG {
	/**
	 * This prefix goes before every caller's tag, so all SDK lines can be filtered together.
	 */
	private static final String PREFIX = "UAC.";

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message print as "null" instead of reaching Log as null.
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(PREFIX + tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(PREFIX + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(PREFIX + tag, String.valueOf(msg), tr);
	}
}
