package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginLogic;

import java.util.Map;

/**
 * What a login panel asks of the screen that holds it (LoginLayer): to switch to another state
 * (another panel), to show the common two-button dialog, and the login logic they share. The
 * panels use other names for the same requests; those lead to the screen's methods.
 */
public interface DialogCallback {

	/**
	 * Shows the panel of the state with its parameters (0 back to the start, 2 login input,
	 * 7 register, 9 find password...).
	 */
	public void switchState(int newState, Map<String, Object> params);

	public int getCurrentState();

	public LoginLogic getController();

	public void hideCurrentDialog();

	public void showCommonDialog(String message, String leftButtonText, String rightButtonText,
			DialogListener listener);

	public void hideCommonDialog();

	/**
	 * onAction and onResult both only switch state. The raw Map goes on unchecked as Map<String,
	 * Object>.
	 */
	@SuppressWarnings("unchecked")
	default void onAction(int newState, Map params) {
		switchState(newState, params);
	}

	@SuppressWarnings("unchecked")
	default void onResult(int newState, Map params) {
		switchState(newState, params);
	}

	default int getState() {
		return getCurrentState();
	}

	default LoginLogic getLoginLogic() {
		return getController();
	}

	/**
	 * The confirm names lead to the common two-button dialog.
	 */
	default void showConfirmDialog(String message, String leftButtonText, String rightButtonText,
			DialogListener listener) {
		showCommonDialog(message, leftButtonText, rightButtonText, listener);
	}

	default void dismissConfirmDialog() {
		hideCommonDialog();
	}

	/**
	 * The panel leaves the screen for another activity (register); the current panel is hidden.
	 */
	default void onLeave() {
		// onLeave, onRegisterRequest and resetState all only hide the current panel; none of them
		// changes the state.
		hideCurrentDialog();
	}

	default void onRegisterRequest() {
		hideCurrentDialog();
	}

	default void resetState() {
		hideCurrentDialog();
	}
}
