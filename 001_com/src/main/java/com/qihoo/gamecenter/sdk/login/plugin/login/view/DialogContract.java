package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * A dialog panel of the login screen, which LoginLayer shows and hides as its state changes.
 * The panels name the two steps differently (show, display, showView or showDialog; hide or
 * hideDialog): each implements the names it uses, and the other names lead to those.
 */
public interface DialogContract {

	/**
	 * show(params), display, showView and showDialog all end here. The default is empty, so a
	 * panel must override this or show(params) to appear.
	 */
	default void show() {
	}

	/**
	 * Shows the panel with the parameters of the state; by default they are not used.
	 */
	default void show(java.util.Map<String, Object> params) {
		show();
	}

	default void display() {
		show();
	}

	default void showView() {
		show();
	}

	default void showDialog() {
		show();
	}

	default void hideDialog() {
	}

	/**
	 * By default hide leads to hideDialog; a panel overrides one of the two.
	 */
	default void hide() {
		hideDialog();
	}

	/**
	 * The screen went to another activity (register, find password) and will come back; by
	 * default nothing is kept or stopped.
	 */
	default void pause() {
	}
}
