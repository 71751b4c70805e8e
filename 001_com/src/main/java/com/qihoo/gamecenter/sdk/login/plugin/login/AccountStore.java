package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts the login screen offers: those that logged in here (kept in preferences, newest
 * first) and those the account service knows on this phone. An account that logged in keeps a
 * password marker: "auto" means it logs in again with its cached cookies, no password is kept.
 */
public class AccountStore {
	private static final String PREFS = "login_saved_accounts";
	private static final String KEY = "accounts";

	/**
	 * An account of the list.
	 */
	public static class SavedAccount {
		private final String name;
		private final String password;

		SavedAccount(String name, String password) {
			this.name = name;
			this.password = password;
		}

		public String getName() {
			return name;
		}

		public String getUserName() {
			return name;
		}

		/** the password marker; empty for an account only the account service knows */
		public String getPassword() {
			return null == password ? "" : password;
		}

		/** the account logs in again without its password */
		public boolean isAutoLogin() {
			return "auto".equals(password);
		}

		/** the account logged in here and is remembered */
		public boolean isRemember() {
			return !TextUtils.isEmpty(password);
		}
	}

	private final Context context;
	/**
	 * Insertion order is the list order. saveAccount rebuilds the map to put the latest login
	 * first; service accounts come after the kept ones.
	 */
	private final Map<String, SavedAccount> accounts = new LinkedHashMap<String, SavedAccount>();

	public AccountStore(Context context, List remoteAccounts) {
		this.context = context;
		// Kept accounts are read first, so they stay ahead of the service's accounts and keep
		// their markers.
		load();
		if (null != remoteAccounts) {
			for (Object o : remoteAccounts) {
				// Each service account's name is its toString. Empty names and names already kept
				// are skipped.
				String name = null == o ? null : o.toString();
				if (!TextUtils.isEmpty(name) && !accounts.containsKey(name)) {
					accounts.put(name, new SavedAccount(name, null));
				}
			}
		}
	}

	/** the names, the last login first; null when there are none */
	public synchronized String[] getAccountNames() {
		if (accounts.isEmpty()) {
			return null;
		}
		// Accounts saved here come first, newest first, then those only the service knows.
		return accounts.keySet().toArray(new String[accounts.size()]);
	}

	public synchronized boolean hasAccountList() {
		return !accounts.isEmpty();
	}

	public synchronized boolean hasAccount(String name) {
		return null != name && accounts.containsKey(name);
	}

	public synchronized SavedAccount findAccount(String name) {
		return null == name ? null : accounts.get(name);
	}

	/**
	 * The account of the last login here, else the first of the list; null without accounts.
	 */
	public synchronized SavedAccount getCurrentAccount() {
		// The current user may be null or no longer on the list; then the first entry is used.
		String current = LocalCache.getCurrentUser(context);
		SavedAccount account = findAccount(current);
		if (null == account && !accounts.isEmpty()) {
			account = accounts.values().iterator().next();
		}
		return account;
	}

	public SavedAccount getLastAccount() {
		return getCurrentAccount();
	}

	public synchronized String getPasswordOf(String name) {
		SavedAccount account = findAccount(name);
		return null == account ? "" : account.getPassword();
	}

	/**
	 * Keeps the account first in the list, as the current account, with its password marker.
	 */
	public synchronized void saveAccount(String name, String passwordMarker) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		// Putting an existing key into a LinkedHashMap keeps its old place, so the map is rebuilt
		// through a copy to move the name to the front.
		Map<String, SavedAccount> copy = new LinkedHashMap<String, SavedAccount>(accounts);
		accounts.clear();
		accounts.put(name, new SavedAccount(name, passwordMarker));
		copy.remove(name);
		accounts.putAll(copy);
		LocalCache.setCurrentUser(context, name);
		store();
	}

	/**
	 * Takes the account off the list when removed is true (the account service removed it).
	 */
	public synchronized void removeAccount(boolean removed, String name) {
		// Nothing is stored when removed is false, the name is null, or the name was not on the
		// list.
		if (!removed || null == name || null == accounts.remove(name)) {
			return;
		}
		// The current user is cleared only when it was the removed account; getCurrentAccount then
		// falls back to the first entry.
		if (name.equals(LocalCache.getCurrentUser(context))) {
			LocalCache.clearCurrentUser(context);
		}
		store();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void load() {
		String text = prefs().getString(KEY, null);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Entries without a name are skipped. A malformed entry stops the load, and the
				// entries read before it stay.
				String name = item.optString("name", null);
				if (!TextUtils.isEmpty(name)) {
					accounts.put(name, new SavedAccount(name, item.optString("pwd", null)));
				}
			}
		} catch (Exception e) {
			Logger.error("AccountStore", "saved accounts unreadable", e);
		}
	}

	private void store() {
		JSONArray array = new JSONArray();
		List<SavedAccount> list = new ArrayList<SavedAccount>(accounts.values());
		try {
			for (SavedAccount account : list) {
				// Only accounts with a marker are written. Those known only from the service are
				// added again from it each time the store is built.
				if (!account.isRemember()) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("name", account.getName());
				item.put("pwd", account.getPassword());
				array.put(item);
			}
		} catch (Exception e) {
			Logger.error("AccountStore", "save accounts error", e);
		}
		// This replaces the whole kept list, including after a JSON error, with the entries built
		// up to that point.
		prefs().edit().putString(KEY, array.toString()).apply();
	}
}
