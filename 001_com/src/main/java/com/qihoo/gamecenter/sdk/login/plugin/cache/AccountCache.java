package com.qihoo.gamecenter.sdk.login.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.AppInfo;

/**
 * The login results kept per account, so that an account can log in again without its password:
 * its qt (Q and T cookies), access token and the last login answer. The values are kept
 * encrypted (AppInfo.encryptValue).
 */
public class AccountCache {
	private static final String PREFS = "login_account_cache";

	/** the key the kept values are encrypted with; a setting of the deployment */
	private static final String VALUE_KEY = "CHANGE_ME";

	private static AccountCache instance = null;

	private final SharedPreferences prefs;

	private AccountCache(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized AccountCache getInstance(Context context) {
		if (null == instance) {
			// There is one cache per process. It is built on the application context when there is
			// one, so the static field does not hold the passed activity.
			instance = new AccountCache(context.getApplicationContext() != null ? context.getApplicationContext()
					: context);
		}
		return instance;
	}

	/** the qt kept for the account; null when none is */
	public String getCachedQt(String account) {
		// Answers null both when nothing is kept and when the kept value is empty.
		return read("qt_" + account);
	}

	/** keeps (or, with an empty qt, forgets) the account's qt */
	public void setCachedQt(String account, String qt) {
		write("qt_" + account, qt);
	}

	/**
	 * Keeps what a login of the account answered: its access token, qt and the answer's JSON.
	 */
	public void saveAccount(String account, String token, String qt, String loginJson) {
		// Each value is written or removed on its own, so an empty token, qt or JSON removes what
		// an earlier login of the account kept.
		write("token_" + account, token);
		write("qt_" + account, qt);
		write("json_" + account, loginJson);
	}

	private String read(String key) {
		String value = prefs.getString(key, null);
		return TextUtils.isEmpty(value) ? null : AppInfo.decryptValue(value, VALUE_KEY);
	}

	private void write(String key, String value) {
		// Null and empty values are never stored; the key is removed instead, and read then
		// answers null.
		if (TextUtils.isEmpty(value)) {
			prefs.edit().remove(key).apply();
		} else {
			prefs.edit().putString(key, AppInfo.encryptValue(value, VALUE_KEY)).apply();
		}
	}
}
