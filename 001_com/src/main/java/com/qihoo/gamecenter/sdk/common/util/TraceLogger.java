package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 调试日志
 * 
 * The log all modules write through, each with its own tag prefix ("PayModule.",
 * "LoginModule."...). A message is made of parts, joined in order; a Throwable part adds its stack
 * trace. Debug, info and warn lines are written in debug mode only, errors always.
 */
public class TraceLogger {

	/** The tag that switches debug mode on: adb shell setprop log.tag.QHSDK DEBUG */
	private static final String DEBUG_SWITCH_TAG = "QHSDK";

	/** 是否为调试模式 */
	public static boolean DEBUG = false;

	/**
	 * 初始化调试类: reads whether debug mode is switched on for this device.
	 */
	public static void init(Context context) {
		try {
			// The OR keeps DEBUG on when code set it; init never turns it off.
			DEBUG = DEBUG || Log.isLoggable(DEBUG_SWITCH_TAG, Log.DEBUG);
		} catch (Throwable e) {
			// The tag check fails only on a tag too long for the system; debug mode stays as it is.
		}
	}

	/**
	 * In debug mode, tells the user so with a toast.
	 */
	public static void configure(Context context, String message) {
		if (!DEBUG || context == null || TextUtils.isEmpty(message)) {
			return;
		}
		try {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} catch (Throwable e) {
			// error logs even outside debug mode, so a failing toast is always reported.
			error("TraceLogger", "configure", e);
		}
	}

	public static boolean isDebugEnabled() {
		return DEBUG;
	}

	public static void log(String prefix, String tag, Object... parts) {
		debug(prefix, tag, parts);
	}

	public static void debug(String prefix, String tag, Object... parts) {
		if (DEBUG) {
			Log.d(buildTag(prefix, tag), join(parts));
		}
	}

	public static void info(String prefix, String tag, Object... parts) {
		if (DEBUG) {
			Log.i(buildTag(prefix, tag), join(parts));
		}
	}

	public static void warn(String prefix, String tag, Object... parts) {
		if (DEBUG) {
			Log.w(buildTag(prefix, tag), join(parts));
		}
	}

	public static void error(String prefix, String tag, Object... parts) {
		Log.e(buildTag(prefix, tag), join(parts));
	}

	private static String buildTag(String prefix, String tag) {
		if (prefix == null) {
			prefix = "";
		}
		// A null tag gives the prefix alone, a null prefix the tag alone: "PayModule." and "Pay"
		// give "PayModule.Pay".
		return tag == null ? prefix : prefix + tag;
	}

	/**
	 * Joins the parts in order; null shows as "null", a Throwable as its stack trace.
	 */
	static String join(Object... parts) {
		// A lone null passed as the parts arrives as a null array.
		if (parts == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (part instanceof Throwable) {
				// The trace starts on a new line. getStackTraceString gives "" for an
				// UnknownHostException chain. Example: join("code ", 3, " ok") gives "code 3 ok".
				sb.append('\n').append(Log.getStackTraceString((Throwable) part));
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
