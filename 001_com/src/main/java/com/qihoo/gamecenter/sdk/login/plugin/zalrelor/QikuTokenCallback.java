package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

/**
 * Receives the check of the Qiku token: whether the service still accepts it, or the error that
 * stopped the check.
 */
public interface QikuTokenCallback {

	public void onCheckResult(boolean valid);

	public void onCheckError(int code, String message);
}
