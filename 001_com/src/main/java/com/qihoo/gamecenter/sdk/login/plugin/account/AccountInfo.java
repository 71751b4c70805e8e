package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录账号
 *
 * The account of the running login session, shared by the plug-ins: who is logged in (qid, login
 * name, nick name), the app's access token (with the time it was obtained), and the account's Q
 * and T cookies ("qt", "Q=...; T=..."), plus the switches of the login request (offline support,
 * debug). The other plug-ins name the same values in several ways; the getters say which value
 * they give.
 */
public class AccountInfo {

	/**
	 * setQid keeps the qid here under "last_qid", in private mode, so it outlives the process.
	 */
	private static final String PREFS = "login_account_info";

	/**
	 * All state is static, one account per process. Every access goes through the class lock: the
	 * synchronized static methods and setQid's block use the same monitor.
	 */
	private static String qid = null;
	private static String accessToken = null;
	private static String timeStamp = null;
	private static String q = null;
	private static String t = null;
	private static String qt = null;
	private static String qtAccessToken = null;
	private static String qikuOpenId = null;

	private static String account = null;
	private static String userName = null;
	private static String nickName = null;
	private static String phone = null;
	private static int accountType = 0;

	private static boolean loginCalled = false;
	private static boolean autoLoginMode = false;
	private static boolean supportOffline = false;
	private static boolean networkCheck = false;
	private static boolean offlineLogin = false;
	private static boolean socialShareDebug = false;

	/********************************* 账号 *********************************/

	/** the qid of the logged-in account */
	public static synchronized String getQid() {
		return qid;
	}

	/** the qid, as the social and suspend plug-ins name it */
	public static String getUserId() {
		return getQid();
	}

	/** the qid, as the social plug-in's login names it */
	public static String getAccountId() {
		return getQid();
	}

	/** the qid, as the bind-phone page of the wallet takes it */
	public static String getQihooId() {
		return getQid();
	}

	/** the qid, as the bind-phone page of the wallet takes it */
	public static String getAuthToken() {
		return getQid();
	}

	/** the qid, as the bind-phone page of the wallet takes it */
	public static String getCurrentAccount() {
		return getQid();
	}

	/**
	 * Sets the qid; it is also kept, so the last qid is known on the next run.
	 */
	public static void setQid(Context context, String value) {
		// The lock covers only the field; the preferences write below runs after it, outside the
		// lock.
		synchronized (AccountInfo.class) {
			qid = value;
		}
		// Without a context the qid changes in memory only. apply() writes in the background, and
		// a null value removes the kept "last_qid".
		if (null != context) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_qid", value).apply();
		}
	}

	/**
	 * Keeps the result of a login made outside the login screens (the ZalreLor login): the qid
	 * it logged in.
	 */
	public static void saveLoginInfo(Context context, String loginQid) {
		setQid(context, loginQid);
	}

	/** the login name of the account */
	public static synchronized String getAccount() {
		return account;
	}

	public static String getAccountName() {
		return getAccount();
	}

	/** the account of the last login */
	public static synchronized void setLastAccount(String value) {
		account = value;
	}

	/** the user name shown for the account: the one a plug-in set, else the login name */
	public static synchronized String getUserName() {
		// An empty user name (null or "") falls back to the login name, which may itself be null.
		return TextUtils.isEmpty(userName) ? account : userName;
	}

	public static synchronized void setUserName(String value) {
		userName = value;
	}

	public static synchronized String getNickName() {
		return nickName;
	}

	public static synchronized void setNick(String value) {
		nickName = value;
	}

	public static synchronized void setPhone(String value) {
		phone = value;
	}

	/** the kind of the login name (AccountUtils.getAccountType) */
	public static synchronized void setAccountType(int type) {
		accountType = type;
	}

	/********************************* 令牌 *********************************/

	/** the app's access token of the session */
	public static synchronized String getAccessToken() {
		return accessToken;
	}

	public static String getToken() {
		return getAccessToken();
	}

	public static String getLoginToken() {
		return getAccessToken();
	}

	public static String getCurrent() {
		return getAccessToken();
	}

	/**
	 * Sets the access token and notes the time it was obtained (see getTimeStamp).
	 */
	public static synchronized void setAccessToken(String token) {
		accessToken = token;
		// An empty token clears the time, so getTimeStamp is null exactly when there is no token;
		// otherwise it is System.currentTimeMillis() as decimal text.
		timeStamp = TextUtils.isEmpty(token) ? null : String.valueOf(System.currentTimeMillis());
	}

	/** the access token of a ZalreLor login */
	public static void setQikuAccessToken(String token) {
		setAccessToken(token);
	}

	public static synchronized void setQikuOpenId(String value) {
		qikuOpenId = value;
	}

	/** when the access token was obtained, in milliseconds, as text; null without a token */
	public static synchronized String getTimeStamp() {
		return timeStamp;
	}

	/** the token the qt was issued with */
	public static synchronized void setQtAccessToken(String value) {
		qtAccessToken = value;
	}

	/********************************* Cookie *********************************/

	public static synchronized void setQ(String value) {
		q = value;
		// Every change of Q or T rebuilds qt, so qt matches the two cookies set through these
		// setters.
		qt = buildQt(q, t);
	}

	public static synchronized void setT(String value) {
		t = value;
		// Same rebuild as in setQ.
		qt = buildQt(q, t);
	}

	/** the Q and T cookies of the account, "Q=...; T=..."; empty when not logged in */
	public static synchronized String getQt() {
		return qt;
	}

	/**
	 * Restores a qt kept earlier ("Q=...; T=..."), with its Q and T.
	 */
	public static synchronized void setSavedQt(String value) {
		// The kept text becomes qt as it is, not rebuilt; Q and T are read back out of it, e.g.
		// "Q=abc; T=xyz" gives q "abc" and t "xyz". A later setQ or setT rebuilds qt in the
		// standard form.
		qt = value;
		q = cookieValue(value, "Q");
		t = cookieValue(value, "T");
	}

	public static String getCookie() {
		return getQt();
	}

	public static String getLoginCookie() {
		return getQt();
	}

	/** the cookies one by one, "Q=..." and "T=...", as an HTTP client sets them */
	public static synchronized String[] getCookies() {
		List<String> list = new ArrayList<String>();
		// An empty Q or T is left out, so the array is empty, never null, when neither is set.
		if (!TextUtils.isEmpty(q)) {
			list.add("Q=" + q);
		}
		if (!TextUtils.isEmpty(t)) {
			list.add("T=" + t);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Null when both are empty. A single missing value still gives both names, e.g. Q "abc" with
	 * no T gives "Q=abc; T=".
	 */
	private static String buildQt(String qValue, String tValue) {
		if (TextUtils.isEmpty(qValue) && TextUtils.isEmpty(tValue)) {
			return null;
		}
		return "Q=" + (null == qValue ? "" : qValue) + "; T=" + (null == tValue ? "" : tValue);
	}

	private static String cookieValue(String cookies, String name) {
		if (TextUtils.isEmpty(cookies)) {
			return null;
		}
		// Parts are split on ';' and trimmed, and the name must be followed by '=', so "Q" does
		// not match "QT=...". A value is cut at its first ';'.
		for (String part : cookies.split(";")) {
			String item = part.trim();
			if (item.startsWith(name + "=")) {
				return item.substring(name.length() + 1);
			}
		}
		return null;
	}

	/********************************* 状态 *********************************/

	public static synchronized boolean isLoginCalled() {
		return loginCalled;
	}

	public static synchronized void setLoginCalled(boolean called) {
		loginCalled = called;
	}

	public static synchronized void setAutoLoginMode(boolean auto) {
		autoLoginMode = auto;
	}

	/** whether the caller allows an offline login (extra "support_offline") */
	public static synchronized boolean isOfflineSupported() {
		return supportOffline;
	}

	public static synchronized void setSupportOffline(boolean support) {
		supportOffline = support;
	}

	/**
	 * Set when a login that allows offline mode starts checking the network, cleared when it
	 * logged in online.
	 */
	public static synchronized void setNetworkCheck(boolean checking) {
		networkCheck = checking;
	}

	/** set when the offline login screen logged the user in */
	static synchronized void setOfflineLogin(boolean offline) {
		offlineLogin = offline;
	}

	/**
	 * Whether the session runs without the server: the offline login was used, or offline mode
	 * was allowed and no online login succeeded since the network check.
	 */
	public static synchronized boolean isOfflineMode() {
		// Offline counts from either the offline login screen, or an allowed offline mode whose
		// network check has not been cleared by an online login.
		return offlineLogin || (supportOffline && networkCheck);
	}

	/** the session is an offline login (see isOfflineMode) */
	public static boolean isLoggedIn() {
		return isOfflineMode();
	}

	/** an offline session has no qt, so the check for one is skipped */
	public static boolean shouldSkipLoginCheck() {
		return isOfflineMode();
	}

	/** friend and rank data are kept for offline use only when offline mode is allowed */
	public static boolean isCacheEnabled() {
		return isOfflineSupported();
	}

	/** the caller's debug switch (extra "social_share_debug") */
	public static synchronized boolean isDebugMode() {
		return socialShareDebug;
	}

	public static synchronized void setSocialShareDebug(boolean debug) {
		socialShareDebug = debug;
	}

	/********************************* 清除 *********************************/

	/**
	 * Forgets the credentials of the session (qid, token, cookies); the names stay.
	 */
	public static synchronized void resetSession() {
		// Names, account type and the request switches stay; clear() drops the names too.
		qid = null;
		accessToken = null;
		timeStamp = null;
		q = null;
		t = null;
		qt = null;
		qtAccessToken = null;
		qikuOpenId = null;
	}

	/**
	 * Resets the switches of a login request before a new one starts.
	 */
	public static synchronized void resetState() {
		// loginCalled and the debug switch are not reset here.
		autoLoginMode = false;
		supportOffline = false;
		networkCheck = false;
		offlineLogin = false;
	}

	/**
	 * Forgets the account: credentials and names.
	 */
	public static synchronized void clear() {
		// Does not touch the switches (see resetState) or the qid kept in preferences.
		resetSession();
		account = null;
		userName = null;
		nickName = null;
		phone = null;
		accountType = 0;
	}
}
