package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

/**
 * Receives the answer of an access token request (JSON text, the token under
 * "content"/"access_token"; null when it failed). A listener implements onResult or, by its other
 * name, onTokenResult.
 */
public interface AccessTokenCallback {

	/**
	 * Forwards to onTokenResult; response may be null, so implementations must check it.
	 */
	default void onResult(String response, Context context) {
		onTokenResult(response, context);
	}

	default void onTokenResult(String response, Context context) {
	}
}
