/*
 * Routes support-module logging to TraceLogger with the "SupportModule." prefix. debug, logI and
 * log all forward to info and log at debug level, while warn and error map to the matching
 * TraceLogger levels.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

public class SupportLogger {

    static public void info(String msg, Object... argv) {
        TraceLogger.debug("SupportModule.", msg, argv);
    }

    static public void debug(String msg, Object... argv) {
        info(msg, argv);
    }

    static public void logI(String msg, Object... argv) {
        info(msg, argv);
    }

    static public void log(String msg, Object... argv) {
        info(msg, argv);
    }

    static public void warn(String msg, Object... argv) {
        TraceLogger.warn("SupportModule.", msg, argv);
    }

    static public void error(String msg, Object... argv) {
        TraceLogger.error("SupportModule.", msg, argv);
    }
}
