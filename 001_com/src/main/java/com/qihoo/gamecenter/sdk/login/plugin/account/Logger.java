/*
 * Routes login logging to TraceLogger, prefixing every call with "LoginModule.". The log and d
 * methods are debug aliases, and e is an error alias. isDebugEnabled reads TraceLogger.DEBUG each
 * time it is called.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

public class Logger {
	private static final String TAG_PREFIX = "LoginModule.";

	public static boolean isDebugEnabled() {
		return TraceLogger.DEBUG;
	}

	public static void debug(String message, Object... args) {
		TraceLogger.debug(TAG_PREFIX, message, args);
	}
	
	public static void debug(String tag, String message, Throwable e) {
		// Packs the message and the throwable into one parts array, so the throwable goes to the
		// debug output as a part rather than through a throwable-specific overload.
		TraceLogger.debug(TAG_PREFIX, tag, new Object[]{message, e});
	}

	public static void info(String tag, String message) {
		TraceLogger.info(TAG_PREFIX, tag, message);
	}

	public static void warn(String tag, String message) {
		TraceLogger.warn(TAG_PREFIX, tag, message);
	}

	public static void error(String tag, String message) {
		TraceLogger.error(TAG_PREFIX, tag, message);
	}

	public static void error(String tag, String message, Throwable e) {
		TraceLogger.error(TAG_PREFIX, tag, message, e);
	}
	/**
	 * Java prefers the fixed-arity info(String, String) when a single String follows the tag, so
	 * this varargs form only takes other argument shapes.
	 */
	public static void info(String tag, Object... parts) {
		TraceLogger.info(TAG_PREFIX, tag, parts);
	}

	public static void info(String tag, String message, Throwable e) {
		TraceLogger.info(TAG_PREFIX, tag, message, e);
	}

	/**
	 * A debug line of the tag, its parts joined.
	 */
	public static void log(String tag, Object... args) {
		TraceLogger.debug(TAG_PREFIX, tag, args);
	}

	public static void d(String tag, Object... args) {
		log(tag, args);
	}

	public static void e(String tag, String message, Throwable e) {
		error(tag, message, e);
	}
}
