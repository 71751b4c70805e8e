package com.calnolor.heepay.util;

import android.util.Log;

public final class Logger {
	// 调试日志开关
	public static boolean DEBUG = false;

	private Logger() {
	}

	/**
	 * Prints only while DEBUG is true; error() always logs.
	 */
	public static void debug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
