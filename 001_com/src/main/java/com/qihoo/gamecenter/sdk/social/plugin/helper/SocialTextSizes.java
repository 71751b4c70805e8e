package com.qihoo.gamecenter.sdk.social.plugin.helper;

/**
 * Text sizes of the social screens, in dp.
 */
public class SocialTextSizes {
	/**
	 * All values are in dp, not pixels; convert them with FriendsUtils.dpToPx or set them with a
	 * dip unit.
	 */
	public static final float titleSize = 15.0f;
	public static final float descSize = 12.0f;
	public static final float buttonSize = 14.0f;
	public static final float tipSize = 13.0f;
	public static final float tabTextSize = 15.0f;
	public static final float loginHintTextSize = 15.0f;
}
