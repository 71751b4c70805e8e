package com.qihoo.gamecenter.sdk.suspend.request;

/**
 * Result of a StatusTask: the response code (0 is success), its message, and the float switch
 * state read from the response ("result"), -1 when it could not be read.
 */
public interface StatusCallback {
	/**
	 * Status is -1 whenever it could not be read.
	 */
	void onResult(int statusCode, String message, int status);
}
