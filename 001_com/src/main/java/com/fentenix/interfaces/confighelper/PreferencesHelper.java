package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 收银台的本地配置（与 FenteNix.init 写入的横竖屏同一文件）
 */
public class PreferencesHelper {
	private static final String FILE = "fentenix_config";

	private final SharedPreferences preferences;

	public PreferencesHelper(Context context) {
		this.preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
}
