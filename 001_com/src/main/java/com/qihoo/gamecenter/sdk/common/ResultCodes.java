package com.qihoo.gamecenter.sdk.common;

/**
 * Results the SDK reports to the caller's IDispatcherCallback on its own, before any function
 * runs.
 */
public class ResultCodes {

	/** An error reply; the %s takes the message. */
	public static final String ERROR_FORMAT = "{\"errno\":-1,\"errmsg\":\"%s\"}";

	/** Matrix.init has not run, or Matrix.destroy has run since. */
	public static final String NOT_INITED = String.format(ERROR_FORMAT, "SDK尚未初始化");

	/**
	 * Only constants live here, so the class is never instantiated.
	 */
	private ResultCodes() {
	}
}
