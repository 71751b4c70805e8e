package com.fentenix.utils;

import android.util.Log;

/**
 * 收银台日志，统一使用一个标签
 */
public final class Logger {
	private static final String TAG = "FenteNix";

	private Logger() {
	}

	public static void debug(String msg) {
		if (Constants.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		if (Constants.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	// 记录某个类的某个方法中的一步
	public static void trace(String tag, String method, String msg) {
		if (Constants.DEBUG) {
			Log.d(TAG, tag + "." + method + ": " + msg);
		}
	}
}
