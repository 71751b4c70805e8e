package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;

/**
 * Remembers which accounts have entered a valid activation code for this game.
 */
public class ActivationState {
	static final String KEY_PREFIX = "activation_code_activated_";

	/**
	 * A null qid stores nothing.
	 */
	public static void setActivated(Context context, String qid, boolean activated) {
		if (null != qid) {
			LocalCache.setPluginBoolean(context, KEY_PREFIX + qid, activated);
		}
	}

	/**
	 * A null qid, or an account never stored, reads as not activated.
	 */
	public static boolean isActivated(Context context, String qid) {
		return null != qid && LocalCache.getPluginBoolean(context, KEY_PREFIX + qid, false);
	}
}
