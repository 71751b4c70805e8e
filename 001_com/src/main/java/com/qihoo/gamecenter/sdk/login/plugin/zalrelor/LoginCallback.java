package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

/**
 * The Qiku token check as the pay plug-in hears it: onResult for the check's answer, onError for
 * a failure.
 */
public interface LoginCallback extends QikuTokenCallback {

	public void onResult(boolean success);

	public void onError(int code, String message);

	@Override
	default void onCheckResult(boolean valid) {
		onResult(valid);
	}

	@Override
	default void onCheckError(int code, String message) {
		onError(code, message);
	}
}
