package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;

/**
 * PreferenceUtil under the name the social plug-in uses, plus its own settings file ("Alt")
 * for the user's privacy choices.
 */
public class PrefsStore extends PreferenceUtil {
	private static final String ALT_FILE = "social_plugin_settings";

	public static String getStringAlt(Context context, String key) {
		return getString(context, key, null, ALT_FILE);
	}

	public static void putStringAlt(Context context, String key, String value) {
		putString(context, key, value, ALT_FILE);
	}

	/**
	 * Removes the keys from the settings file.
	 */
	public static void removeKeys(Context context, String[] keys) {
		if (null == keys) {
			return;
		}
		for (String key : keys) {
			remove(context, key, ALT_FILE);
		}
	}

	/**
	 * Whether an invite asks for confirmation first; on until the user turns it off.
	 */
	public static boolean isInviteConfirmEnabled(Context context) {
		return getBoolean(context, "invite_confirm_enabled", true);
	}

	public static void setInviteConfirmEnabled(Context context, boolean enabled) {
		putBoolean(context, "invite_confirm_enabled", enabled);
	}
}
