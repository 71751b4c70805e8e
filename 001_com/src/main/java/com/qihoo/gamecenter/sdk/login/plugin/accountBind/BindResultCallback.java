package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/**
 * Receives the answer of a phone binding: "result" holds the server's JSON text.
 */
public interface BindResultCallback {
	/**
	 * The map is untyped; read "result" as a String and parse it.
	 */
	public void onResult(Map result);
}
