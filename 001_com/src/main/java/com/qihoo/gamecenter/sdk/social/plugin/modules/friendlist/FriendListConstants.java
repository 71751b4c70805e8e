package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.os.Environment;

/**
 * Shared settings of the friend-list screens.
 */
public class FriendListConstants {
	/** Where downloaded avatars and game icons are cached. */
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/360gamecentersdk/.cache/friendlist";

	/** Name of the image loader thread of the rank lists. */
	public static final String LOADER_NAME = "friendlist.BitmapLoader";
}
