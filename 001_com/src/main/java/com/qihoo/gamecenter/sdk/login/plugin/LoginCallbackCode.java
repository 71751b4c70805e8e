package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * Results the login screens hand to the caller's callback without a login result.
 */
public class LoginCallbackCode {

	/**
	 * The callback texts, in the shape of a login result: errno, errmsg and data with an empty
	 * access_token.
	 */
	public static final class ResultCode {
		/** the user closed the login screen */
		public static final String CANCEL = "{\"errno\":-1,\"errmsg\":\"登录取消\",\"data\":{\"access_token\":\"\"}}";
		/** the user closed the one-key login screen: the same result as CANCEL */
		public static final String CANCELED = CANCEL;

		/**
		 * Constants only; never instantiated.
		 */
		private ResultCode() {
		}
	}
}
