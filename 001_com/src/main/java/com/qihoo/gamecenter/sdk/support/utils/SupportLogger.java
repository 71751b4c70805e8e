package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

public class SupportLogger {

    static public void info(String msg, Object... argv) {
        TraceLogger.debug("SupportModule.", msg, argv);
    }

    static public void warn(String msg, Object... argv) {
        TraceLogger.warn("SupportModule.", msg, argv);
    }

    static public void error(String msg, Object... argv) {
        TraceLogger.error("SupportModule.", msg, argv);
    }
}
