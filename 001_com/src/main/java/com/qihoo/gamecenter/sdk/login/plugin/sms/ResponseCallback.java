package com.qihoo.gamecenter.sdk.login.plugin.sms;

/**
 * Receives the server's answer (JSON text) of an account check; null when the request failed.
 */
public interface ResponseCallback {
	/**
	 * Implementations must accept null, since a failed request gives no text to parse.
	 */
	public void onResponse(String response);
}
