package com.qihoo.gamecenter.sdk.login.plugin.sms;

import org.json.JSONObject;

/**
 * Receives the result of a login: the server's answer ("errno", "errmsg", "data"). A callback
 * can be cancelled; a cancelled callback hears nothing more. A callback implements onResult or,
 * by its other name, onLoginResult.
 */
public abstract class LoginCallback {
	private volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Checked at delivery, so cancelling after a result was posted still silences it.
	 */
	public void onResult(JSONObject result) {
		if (!cancelled) {
			onLoginResult(result);
		}
	}

	public void onLoginResult(JSONObject result) {
	}
}
