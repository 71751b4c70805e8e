package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * Text sizes of the login screens and of the screens built like them, in dp (the callers set
 * them as dp or sp). The screens name the same few sizes in several ways; each group below is
 * one size.
 */
public class TextSizes {

	/** titles of dialogs and pages */
	public static final float TITLE = 15.0f;
	/**
	 * The aliases copy TITLE; changing TITLE changes all of them.
	 */
	public static final float TITLE_SIZE = TITLE;
	public static final float titleSize = TITLE;

	/** emphasised texts and main buttons */
	public static final float LARGE = 16.0f;
	public static final float large = LARGE;

	/** second lines under a title */
	public static final float SUBTITLE = 14.0f;

	/** body text, inputs and most labels */
	public static final float NORMAL = 14.0f;
	public static final float normal = NORMAL;
	/**
	 * Every alias in this group follows NORMAL.
	 */
	public static final float DEFAULT = NORMAL;
	public static final float BODY = NORMAL;
	public static final float CONTENT_SIZE = NORMAL;
	public static final float contentSize = NORMAL;
	public static final float messageSize = NORMAL;
	public static final float portraitTextSize = NORMAL;

	/** buttons */
	public static final float BUTTON = 14.0f;
	/**
	 * These follow BUTTON, not NORMAL, even though both are 14.
	 */
	public static final float button = BUTTON;
	public static final float buttonSize = BUTTON;
	public static final float buttonTextSize = BUTTON;
	public static final float tabTextSize = BUTTON;

	/** hints inside inputs, and the progress text when landscape */
	public static final float HINT = 13.0f;
	public static final float hintSize = HINT;
	public static final float loginHintTextSize = HINT;
	public static final float landscapeTextSize = HINT;
	public static final float descSize = HINT;

	/** tips, links and small print */
	public static final float SMALL = 12.0f;
	/**
	 * Every alias down to linkTextSize follows SMALL.
	 */
	public static final float small = SMALL;
	public static final float smallSize = SMALL;
	public static final float TIP = SMALL;
	public static final float tip = SMALL;
	public static final float tipSize = SMALL;
	public static final float tipTextSize = SMALL;
	public static final float LINK = SMALL;
	public static final float linkSize = SMALL;
	public static final float linkTextSize = SMALL;
}
