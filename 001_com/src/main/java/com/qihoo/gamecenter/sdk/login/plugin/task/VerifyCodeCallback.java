package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

/**
 * Receives the answer of a captcha request (JSON text; null when it failed).
 */
public interface VerifyCodeCallback {
	public void onResult(String result, Context context);
}
