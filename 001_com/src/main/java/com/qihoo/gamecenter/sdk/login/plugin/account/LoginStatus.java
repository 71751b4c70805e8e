package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * The login screen's view of the session state kept in AccountInfo.
 */
public class LoginStatus {

	/** a login screen was opened: the login was called */
	public static void setLoginStarted(boolean started) {
		// Only forwards to AccountInfo, so the state set here and there is one and the same.
		AccountInfo.setLoginCalled(started);
	}

	public static void setSupportOffline(boolean support) {
		AccountInfo.setSupportOffline(support);
	}

	public static boolean isSupportOffline() {
		return AccountInfo.isOfflineSupported();
	}

	/** the user logged in offline (or an online login replaced it) */
	public static void setOfflineLogin(boolean offline) {
		AccountInfo.setOfflineLogin(offline);
	}
}
