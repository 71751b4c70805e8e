package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * 支付模块日志，各级别的日志内容由多个片段拼接而成
 */
public class PayLogger {
	private static final String TAG_PREFIX = "PayModule.";

	/**
	 * Writes at the same level as debug. Every tag here is passed with TAG_PREFIX as a separate
	 * argument.
	 */
	public static void log(String tag, Object... parts) {
		TraceLogger.debug(TAG_PREFIX, tag, parts);
	}

	public static void debug(String tag, Object... parts) {
		TraceLogger.debug(TAG_PREFIX, tag, parts);
	}

	/**
	 * 与 debug 相同，片段逐个拼接输出
	 */
	public static void debugParts(String tag, Object... parts) {
		TraceLogger.debug(TAG_PREFIX, tag, parts);
	}

	public static void info(String tag, Object... parts) {
		TraceLogger.info(TAG_PREFIX, tag, parts);
	}

	public static void warn(String tag, Object... parts) {
		TraceLogger.warn(TAG_PREFIX, tag, parts);
	}

	public static void error(String tag, Object... parts) {
		TraceLogger.error(TAG_PREFIX, tag, parts);
	}

	/**
	 * 调试模式下在界面上提示当前为调试模式，非调试模式不提示
	 */
	public static void showDebugTip(Context context, String message) {
		// Shows nothing when TraceLogger.DEBUG is off, when there is no context, or when the
		// message is null or empty.
		if (!TraceLogger.DEBUG || context == null || TextUtils.isEmpty(message)) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
