package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account SDK's own preferences file. init must be given a context before values are kept;
 * until then puts are dropped and gets return the default.
 */
public class PreferenceUtil {
	private static final String TAG = "PreferenceUtil";
	private static final String NAME = "uac_preferences";

	private static final PreferenceUtil instance = new PreferenceUtil();

	private SharedPreferences prefs = null;

	public static PreferenceUtil getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		// Only the first context given is used. Later calls are ignored.
		if (null != context && null == prefs) {
			// The application context is used, so the preferences never hold an activity.
			prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
	}

	public synchronized boolean putString(String key, String value) {
		if (null == prefs || TextUtils.empty(key)) {
			LOG.w(TAG, "[key:" + key + "] put string failed(not initialized)");
			return false;
		}
		// commit writes at once and reports whether the write succeeded.
		return prefs.edit().putString(key, value).commit();
	}

	public synchronized String getString(String key, String def) {
		if (null == prefs || TextUtils.empty(key)) {
			return def;
		}
		return prefs.getString(key, def);
	}
}
