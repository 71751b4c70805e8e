package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

/**
 * Tells the screen that holds a sub view what the sub view cannot handle itself.
 */
public interface SubViewCallback {

	/**
	 * A request failed because the login expired; message is the text to show.
	 */
	void onLoginExpired(String message);
}
