/*
 * Persists login state in SharedPreferences. The app's default preferences hold the remembered
 * username and password, the current user and some generic values. The private
 * "gamecenter_sdk_plugin_pre" file holds plugin flags, strings and numbers. Both are opened once
 * and cached in static fields, while files named by the caller are opened on each call. Username
 * and current user are written through AppInfo.encryptValue and read through decryptValue, and
 * their readers move a value found under the older plain key to the newer key. Every setter saves
 * with commit(), which writes synchronously before returning.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class LocalCache {

	/**
	 * Set on first use from whichever context arrives first; later calls reuse it and ignore the
	 * context they pass.
	 */
	private static SharedPreferences defaultPrefs = null;
	/**
	 * Cached the same way as defaultPrefs, for the plugin's own preference file.
	 */
	private static SharedPreferences pluginPrefs = null;

	/**
	 * Newer key, holding the encrypted username; the key below holds a plain value that
	 * getMemoryUsername migrates.
	 */
	private static final String MEMORY_USERNAME_KEY = "memory_username_en";
	private static final String MEMORY_USERNAME_OLD_KEY = "memory_username_key";
	private static final String USER_EXPERIENCE_KEY = "user_experience_key";
	private static final String LAST_LOGIN_TYPE_KEY = "last_login_360_account";
	private static final String MEMORY_PASSWORD_KEY = "memory_password_key";
	/**
	 * Newer key with the encrypted current user; the next key is the plain one that getCurrentUser
	 * migrates and clearCurrentUser also removes.
	 */
	private static final String CURRENT_USER_KEY = "qihoo_login_service_curruser_en";
	private static final String CURRENT_USER_OLD_KEY = "qihoo_login_service_curruser";

	/**
	 * Tag passed to both AppInfo.encryptValue and decryptValue for the username and current-user
	 * entries.
	 */
	private static final String PASSWORD_TAG = "CHANGE_ME";
	private static final String PATCH_LOGIN_KEY = "patch_login";
	private static final String LAST_LOGIN_ACCOUNT_KEY = "last_login_account";
	private static final String LOGIN_FINISHED_KEY = "login_finished";

	public static void setMemoryPassword(Context context, String password) {
		SharedPreferences prefs = defaultPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MEMORY_PASSWORD_KEY, password);
		editor.commit();
	}

	public static String getMemoryPassword(Context context) {
		SharedPreferences prefs = defaultPrefs(context);
		String password = prefs.getString(MEMORY_PASSWORD_KEY, null);
		return password;
	}

	/**
	 * Writes only the newer key; any value under the older key stays until getMemoryUsername moves
	 * it.
	 */
	public static void setMemoryUsername(Context context, String username) {
		SharedPreferences prefs = defaultPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MEMORY_USERNAME_KEY, AppInfo.encryptValue(username, PASSWORD_TAG));
		editor.commit();
	}

	/**
	 * A non-empty value under the older key wins. It is re-saved encrypted under the newer key,
	 * overwriting whatever was there, then removed, and returned as read. Otherwise the newer key
	 * is read and decrypted; an empty or missing value is returned as is.
	 */
	public static String getCurrentUser(Context context) {
		String currentUser = null;
		SharedPreferences prefs = defaultPrefs(context);
		currentUser = prefs.getString(CURRENT_USER_OLD_KEY, null);
		if (!TextUtils.isEmpty(currentUser)) { // 存在旧值
			// Saving under the newer key before deleting the older one means the value is on disk
			// under one key or the other at every point.
			setCurrentUser(context, currentUser);
			SharedPreferences.Editor editor = defaultPrefs(context).edit();
			editor.remove(CURRENT_USER_OLD_KEY);
			editor.commit();
		} else {
			currentUser = prefs.getString(CURRENT_USER_KEY, null);
			if (!TextUtils.isEmpty(currentUser)) {
				currentUser = AppInfo.decryptValue(currentUser, PASSWORD_TAG);
			}
		}
		return currentUser;
	}

	public static void setCurrentUser(Context context, String user) {
		SharedPreferences prefs = defaultPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		String currentUser = AppInfo.encryptValue(user, PASSWORD_TAG);
		editor.putString(CURRENT_USER_KEY, currentUser);
		editor.commit();
	}

	/**
	 * Both keys are removed so that a leftover older value cannot be migrated back by the next
	 * getCurrentUser call.
	 */
	public static void clearCurrentUser(Context context) {
		SharedPreferences prefs = defaultPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(CURRENT_USER_KEY);
		editor.remove(CURRENT_USER_OLD_KEY);
		editor.commit();
	}

	/**
	 * Same migration as getCurrentUser, applied to the remembered username.
	 */
	public static String getMemoryUsername(Context context) {
		String username = null;
		SharedPreferences prefs = defaultPrefs(context);
		username = prefs.getString(MEMORY_USERNAME_OLD_KEY, null);
		if (!TextUtils.isEmpty(username)) {
			setMemoryUsername(context, username);
			SharedPreferences.Editor editor = defaultPrefs(context).edit();
			editor.remove(MEMORY_USERNAME_OLD_KEY);
			editor.commit();
		} else {
			username = prefs.getString(MEMORY_USERNAME_KEY, null);
			if (!TextUtils.isEmpty(username)) {
				username = AppInfo.decryptValue(username, PASSWORD_TAG);
			}
		}

		return username;
	}

	/**
	 * Treated as enabled when nothing has been stored.
	 */
	public static boolean isUserExperienceEnabled(Context context) {
		SharedPreferences prefs = defaultPrefs(context);
		return prefs.getBoolean(USER_EXPERIENCE_KEY, true);
	}

	/**
	 * 最后一次登录是否是360账号
	 */
	public static boolean isLastLogin360Account(Context context, boolean defaultValue) {
		return getPluginBoolean(context, LAST_LOGIN_TYPE_KEY, false);
	}

	/**
	 * 最后一次登录是否是360账号
	 */
	public static void setLastLogin360Account(Context context, boolean is360Account) {
		// Stored in the plugin file, not in the default preferences.
		setPluginBoolean(context, LAST_LOGIN_TYPE_KEY, is360Account);
	}

	private static SharedPreferences defaultPrefs(Context context) {
		if (defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return defaultPrefs;
	}

	public static void setDefaultString(Context context, String key, String value) {
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setDefaultInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * An absent key gives "" here, while getPluginString gives null.
	 */
	public static String getDefaultString(Context context, String key) {
		return defaultPrefs(context).getString(key, "");
	}

	public static int getDefaultInt(Context context, String key) {
		return defaultPrefs(context).getInt(key, 0);
	}

	// ///////////////////////////////plugin default preferences////////////////////////////
	private static SharedPreferences pluginPrefs(Context context) {
		if (pluginPrefs == null) {
			pluginPrefs = context.getSharedPreferences("gamecenter_sdk_plugin_pre", Context.MODE_PRIVATE);
		}
		return pluginPrefs;
	}

	public static boolean getPluginBoolean(Context context, String key) {
		return pluginPrefs(context).getBoolean(key, false);
	}

	public static boolean getPluginBoolean(Context context, String key, boolean defaultValue) {
		return pluginPrefs(context).getBoolean(key, defaultValue);
	}

	public static void setPluginBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static long getPluginLong(Context context, String key) {
		return pluginPrefs(context).getLong(key, 0);
	}

	public static void setPluginLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static String getPluginString(Context context, String key) {
		return pluginPrefs(context).getString(key, null);
	}

	public static void setPluginString(Context context, String key, String value) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static int getPluginInt(Context context, String key, int defaultVal) {
		return pluginPrefs(context).getInt(key, defaultVal);
	}

	public static void setPluginInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	// ///////////////////////////////插件的preferences////////////////////////////
	private static SharedPreferences namedPrefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static long getLongFrom(Context context, String key, long defaultVal, String pluginName) {
		return namedPrefs(context, pluginName).getLong(key, defaultVal);
	}

	public static void setLongIn(Context context, String key, long value, String pluginName) {
		SharedPreferences.Editor editor = namedPrefs(context, pluginName).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Removes every key in the named file, not just the plugin flags.
	 */
	public static void clearPrefs(Context context, String prefs) {
		SharedPreferences.Editor editor = namedPrefs(context, prefs).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Whether the next login goes the "patch" way (the 360 login codes swapped in for the Qiku
	 * ones, see ZalreLorLoginManager.chooseFuncCodes).
	 */
	public static boolean isPatchLogin(Context context, boolean defaultValue) {
		return getPluginBoolean(context, PATCH_LOGIN_KEY, defaultValue);
	}

	public static void setPatchLogin(Context context, boolean patch) {
		setPluginBoolean(context, PATCH_LOGIN_KEY, patch);
	}

	/**
	 * Notes the account that logged in last (the marked account).
	 */
	public static void saveMarkedAccount(Context context, String account) {
		// Kept in the plugin file under "last_login_account" and read back by getLastLoginAccount.
		setPluginString(context, LAST_LOGIN_ACCOUNT_KEY, account);
	}

	/**
	 * The account saveMarkedAccount noted; null when none was.
	 */
	public static String getLastLoginAccount(Context context) {
		return getPluginString(context, LAST_LOGIN_ACCOUNT_KEY);
	}

	/**
	 * Whether a login has finished on this device.
	 */
	public static void setLoginFinished(Context context, boolean finished) {
		setPluginBoolean(context, LOGIN_FINISHED_KEY, finished);
	}
}
