package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * Shared settings of the friend-list screens.
 */
public class FriendListConstants {
	/**
	 * Where downloaded avatars and game icons are cached: this folder of the app's cache dir, not
	 * shared storage, where any other app could replace them.
	 */
	public static final String CACHE_PATH = "friendlist";

	/** Name of the image loader thread of the rank lists. */
	public static final String LOADER_NAME = "friendlist.BitmapLoader";
}
