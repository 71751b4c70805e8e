/*
 * Thin wrappers that forward to TraceLogger under the fixed prefix "SocialModule." plus the
 * caller's tag. The level differs from the method name: log and logError write at debug, the
 * logInfo overloads at warn, and the logWarn and logWarnWithError overloads at error.
 */
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

public class SocialLog
{
  public static void log(String tag, Object... args)
  {
    TraceLogger.debug("SocialModule.", tag, args);
  }

  public static void logError(String tag, String message, Throwable throwable)
  {
    // The throwable is put into the varargs array next to the message, not passed as a separate
    // throwable.
    TraceLogger.debug("SocialModule.", tag, new Object[] { message, throwable });
  }

  public static void logInfo(String tag, String message)
  {
    TraceLogger.warn("SocialModule.", tag, message);
  }

  public static void logInfo(String tag, String message, Object[] args)
  {
    TraceLogger.warn("SocialModule.", tag, message, args);
  }

  public static void logWarn(String tag, String message)
  {
    TraceLogger.error("SocialModule.", tag, message);
  }

  public static void logWarnWithError(String tag, String message, Throwable throwable)
  {
    TraceLogger.error("SocialModule.", tag, message, throwable);
  }

  public static void logWarnWithError(String tag, String message, Object[] args)
  {
    TraceLogger.error("SocialModule.", tag, message, args);
  }
}
