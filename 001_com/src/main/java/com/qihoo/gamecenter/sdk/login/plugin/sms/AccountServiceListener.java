package com.qihoo.gamecenter.sdk.login.plugin.sms;

/**
 * Receives the account names the account service knows on this phone (onRemoteUserListReady,
 * or by its other name onNamesLoaded); an empty array when there are none.
 */
public interface AccountServiceListener {

	/**
	 * Forwards to onNamesLoaded, so a listener may override either name.
	 */
	default void onRemoteUserListReady(String[] names) {
		onNamesLoaded(names);
	}

	default void onNamesLoaded(String[] names) {
	}
}
