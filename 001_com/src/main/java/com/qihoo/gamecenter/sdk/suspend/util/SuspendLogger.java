package com.qihoo.gamecenter.sdk.suspend.util;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * 悬浮窗模块日志，各级别的日志内容由标签和消息拼接而成
 */
public class SuspendLogger {
	/**
	 * Every tag gets this prefix, so "Http" logs as "SuspendModule.Http".
	 */
	private static final String TAG_PREFIX = "SuspendModule.";

	public static void log(String tag, Object msg) {
		TraceLogger.debug(TAG_PREFIX, tag, msg);
	}

	public static void info(String tag, Object msg) {
		TraceLogger.info(TAG_PREFIX, tag, msg);
	}

	public static void error(String tag, Throwable e) {
		TraceLogger.error(TAG_PREFIX, tag, e);
	}

	/**
	 * 与 error 相同，异常及其堆栈一并输出
	 */
	public static void logError(String tag, Throwable e) {
		// The same call as error.
		TraceLogger.error(TAG_PREFIX, tag, e);
	}
}
