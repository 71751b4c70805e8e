package com.qihoo.gamecenter.sdk.login.plugin.sms;

/**
 * Hears whether the login logic got the account service (the app store's login service) bound.
 * The logic reports onBindResult and onDisconnected; a listener may implement them under their
 * other names (onServiceBound, onServiceUnbound; onServiceConnected,
 * onAccountServiceDisconnected).
 */
public interface ControllerCallback {

	/**
	 * Each default forwards to the next name, so a listener that overrides any name in the chain
	 * hears the call.
	 */
	default void onBindResult(boolean connected) {
		onServiceBound(connected);
	}

	default void onDisconnected() {
		onServiceUnbound();
	}

	default void onServiceBound(boolean connected) {
		onServiceConnected(connected);
	}

	default void onServiceUnbound() {
		onAccountServiceDisconnected();
	}

	default void onServiceConnected(boolean connected) {
	}

	default void onAccountServiceDisconnected() {
	}
}
