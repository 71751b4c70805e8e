package com.fentenix.interfaces.authentactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台账户缓存：服务器下发的用户信息存于本地，最近一次使用的账户为当前账户
 */
public class AccountCacheHelper {
	private static final String FILE = "fentenix_accounts";
	private static final String KEY_ACCOUNTS = "accounts";

	private static AccountCacheHelper instance;

	// 最近使用的在最前
	private final List<AccountBean> accounts = new ArrayList<AccountBean>();

	private AccountCacheHelper() {
	}

	/**
	 * Created on first use; after destroy() the next call builds a new, empty helper.
	 */
	public static synchronized AccountCacheHelper getInstance() {
		if (instance == null) {
			instance = new AccountCacheHelper();
		}
		return instance;
	}

	/**
	 * Reads memory only: null until getAcccountList or addOrUpdateAccount has filled the list.
	 */
	public synchronized AccountBean getCurAccount() {
		return accounts.isEmpty() ? null : accounts.get(0);
	}

	/**
	 * 从本地读出缓存的账户
	 */
	public synchronized List<AccountBean> getAcccountList(Context context) {
		// Without a context the list in memory is returned as it is, and the stored copy is not
		// read.
		if (context == null) {
			return accounts;
		}
		// Memory is replaced by the stored copy, so entries that were never saved are lost.
		accounts.clear();
		String saved = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_ACCOUNTS, null);
		if (!TextUtils.isEmpty(saved)) {
			try {
				JSONArray array = new JSONArray(saved);
				for (int i = 0; i < array.length(); i++) {
					AccountBean bean = new AccountBean(context);
					bean.parseJson(array.getJSONObject(i));
					bean.loaded = true;
					accounts.add(bean);
				}
			} catch (JSONException e) {
				Logger.error("account cache broken: " + e.getMessage());
				// One unreadable entry drops the whole list in memory; the stored text stays until
				// the next save overwrites it.
				accounts.clear();
			}
		}
		// Returns the internal list itself, not a copy.
		return accounts;
	}

	/**
	 * 按用户 ID（没有则按登录名）更新或加入账户，并置为当前账户
	 */
	public synchronized void addOrUpdateAccount(Context context, User_Schema user) {
		if (user == null) {
			return;
		}
		AccountBean bean = null;
		for (AccountBean a : accounts) {
			// A user with a UserID matches only by ID; the login name is compared only when UserID
			// is empty.
			boolean sameId = !TextUtils.isEmpty(user.UserID) && user.UserID.equals(a.getUserID());
			boolean sameName = TextUtils.isEmpty(user.UserID) && !TextUtils.isEmpty(user.LoginName)
					&& user.LoginName.equals(a.getLoginName());
			if (sameId || sameName) {
				bean = a;
				break;
			}
		}
		if (bean == null) {
			bean = new AccountBean(context);
		} else {
			// Removed here and put back at index 0, so the list never holds the account twice.
			accounts.remove(bean);
		}
		bean.setLoginName(user.LoginName);
		bean.setUserID(user.UserID);
		bean.setLoginToken(user.token);
		bean.setVoucher(user.Voucher);
		// A zero expiry keeps the value already held; a new account keeps its default.
		if (user.VoExpire != 0) {
			bean.setVoExpire(user.VoExpire);
		}
		if (user.TExpire != 0) {
			bean.settExpire(user.TExpire);
		}
		bean.setLoginTime(String.valueOf(System.currentTimeMillis()));
		// Index 0 makes this the current account.
		accounts.add(0, bean);
		save(context);
	}

	private void save(Context context) {
		if (context == null) {
			return;
		}
		JSONArray array = new JSONArray();
		try {
			for (AccountBean a : accounts) {
				array.put(a.toJson());
			}
		} catch (JSONException e) {
			Logger.error("account cache save fail: " + e.getMessage());
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCOUNTS, array.toString());
		// commit writes on the calling thread before it returns.
		editor.commit();
	}

	/**
	 * 退出收银台时清掉内存中的账户（本地缓存保留）
	 */
	public synchronized void destroy() {
		accounts.clear();
		// Anyone still holding the old instance keeps using it; getInstance() returns a new one.
		instance = null;
	}
}
