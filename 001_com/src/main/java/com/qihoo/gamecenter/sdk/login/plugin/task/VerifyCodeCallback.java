package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

/**
 * Receives the answer of a captcha request (JSON text; null when it failed). onResult keeps the
 * answer, which getResult then gives; a listener overrides onResult and calls it first.
 */
public class VerifyCodeCallback {
	private String result;

	public void onResult(String result, Context context) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
