package com.zentero.framework;

import android.util.Log;

/**
 * 日志输出。debug/info 级只在 DEBUG 打开时输出，warn/error 总是输出。
 * 各级别有几个同义的名字（d/debug/log/b、i/info、v/trace、w/warn、e/error）。
 */
public final class Logger {

    /**
     * This is a public mutable flag, read on every call. Only v, d and i are gated by it; warn,
     * error and exception output always reaches logcat.
     */
    public static boolean DEBUG = false;

    private Logger() {
    }

    private static String text(Object msg) {
        // String.valueOf turns a null message into "null", so callers may pass null or any object.
        return String.valueOf(msg);
    }

    public static void v(String tag, Object msg) {
        if (DEBUG) Log.v(tag, text(msg));
    }

    public static void trace(String tag, Object msg) {
        v(tag, msg);
    }

    public static void d(String tag, Object msg) {
        if (DEBUG) Log.d(tag, text(msg));
    }

    public static void d(String tag, Object msg, Throwable t) {
        if (DEBUG) Log.d(tag, text(msg), t);
    }

    public static void debug(String tag, Object msg) {
        d(tag, msg);
    }

    public static void log(String tag, Object msg) {
        d(tag, msg);
    }

    public static void log(String tag, Object msg, Throwable t) {
        d(tag, msg, t);
    }

    public static void b(String tag, Object msg) {
        d(tag, msg);
    }

    public static void i(String tag, Object msg) {
        if (DEBUG) Log.i(tag, text(msg));
    }

    public static void info(String tag, Object msg) {
        i(tag, msg);
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, text(msg));
    }

    public static void warn(String tag, Object msg) {
        w(tag, msg);
    }

    public static void warn(String tag, Object msg, Throwable t) {
        Log.w(tag, text(msg), t);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, Object msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }

    public static void error(String tag, Object msg) {
        e(tag, msg);
    }

    public static void error(String tag, Object msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logException(String tag, Throwable t) {
        // Uses the fixed message "exception" and puts the stack trace in the log entry.
        Log.e(tag, "exception", t);
    }

    public static void printException(String tag, Throwable t) {
        logException(tag, t);
    }
}
