package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import java.util.Map;

/**
 * The rapid (SMS) registration.
 */
public class RegisterMainLayout {

	/**
	 * The end of a rapid registration: whether the answer passed its check, and the answer
	 * ("result": the server's JSON text).
	 */
	public interface ResultCallback {
		public void onComplete(boolean checkMD5, Map map);
	}
}
