package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;

/**
 * The phone-binding prompt's memory: whether the user refused to bind a phone on this device,
 * and whether an account has bound one.
 */
public class BindUtils {
	/**
	 * One key for the whole device, shared by every account.
	 */
	static final String KEY_REFUSED = "bind_phone_refused";
	/**
	 * Each account gets its own key: this prefix followed by the qid.
	 */
	static final String KEY_BOUND_PREFIX = "bind_phone_done_";

	public static boolean isRefuseBind(Context context) {
		return LocalCache.getPluginBoolean(context, KEY_REFUSED, false);
	}

	/**
	 * A null qid gives false without reading the cache. An account never stored also reads false.
	 */
	public static boolean isFlagSet(Context context, String qid) {
		return null != qid && LocalCache.getPluginBoolean(context, KEY_BOUND_PREFIX + qid, false);
	}
}
