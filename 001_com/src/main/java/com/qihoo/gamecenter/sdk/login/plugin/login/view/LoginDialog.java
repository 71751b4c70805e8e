package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * A login panel that shows and hides itself with showDialog and hideDialog.
 */
public interface LoginDialog extends DialogContract {

	/**
	 * This loops with DialogContract's default showDialog unless the panel overrides showDialog.
	 */
	@Override
	default void show() {
		showDialog();
	}
}
