package com.qihoo.gamecenter.sdk.login.plugin.sms;

import java.util.Map;

/**
 * Receives the answer of a registration: "result" holds the server's JSON text, "error_md5"
 * marks an answer that failed its check. A listener implements onRegisterResponse or, by its
 * other name, onResponse.
 */
public interface RegisterResponseCallback {

	/**
	 * Forwards to onResponse; a listener that overrides neither name hears nothing.
	 */
	default void onRegisterResponse(Map response) {
		onResponse(response);
	}

	default void onResponse(Map response) {
	}
}
