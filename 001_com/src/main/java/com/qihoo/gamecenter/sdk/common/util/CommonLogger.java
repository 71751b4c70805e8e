package com.qihoo.gamecenter.sdk.common.util;

/**
 * 公共模块日志，日志内容由多个片段拼接而成
 */
public class CommonLogger {
	/**
	 * Every tag from this class reaches TraceLogger with this prefix in front of it.
	 */
	private static final String TAG_PREFIX = "CommonModule.";

	public static void debug(String tag, Object... parts) {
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
}
