/*
 * Keeps the current user's session in static fields shared by the whole process: account names,
 * phone and email, cookies, tokens, and login and partner flags. Most setters store an empty
 * string as null, and the qid, name, nickname and account-name getters fall back to AccountInfo
 * when the session value is empty. requestUserPhone fetches the secure phone and email through
 * SecurityInfoTask with a callback, making at most two attempts, and writes the result back
 * through the setters. Cookies are kept as one "Q=...;T=...;" string that the cookie getters split
 * on demand.
 */
package com.qihoo.gamecenter.sdk.common.user;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.task.SecurityInfoTask;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;

import org.json.JSONObject;

/**
 * 此类存储当前用户的信息
 */
public class UserSession {
	
	/**
	 * 清空用户session信息并重置变量
	 */
	public static void clear() {
		// cookie, appId, isSecureLogin, isRealNameChecked, isAutoLogin, statEnabled and the retry
		// state stay as they are, so isLoggedIn can still be true through hasValidCookie until
		// clearCookie runs.
		account = null;
		// Until clear first runs, loginType holds Java's default 0, not -1.
		loginType = -1;
		accountId = null;
		userName = null;
		nickName = null;
		phoneBound = false;
		phone = null;
		email = null;
		// The extra account names go back to empty strings, not null, matching their initial
		// values.
		secondaryAccount = "";
		tertiaryAccount="";
		extraToken = null;
		extraSecret = null;
		isSyncEnabled = false;
		qid = null;
		loggedIn = false;
		headImageUrl = null;
		qikuLogin = false;
	}


	/** 当前登录的账号(手机号或邮箱或用户名等) **/
	private static String account;
	/** 登录的账号类型 -1｜未初始化 2｜手机 **/
	private static int loginType;

	/** 用户ID **/
	private static String accountId;

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		UserSession.account = account;
	}
	
	public static int getLoginType(){
		return loginType;
	}
	
	public static void setLoginType(int type){
		loginType = type;
	}

	public static String getAccountId() {
		return accountId;
	}

	public static void setAccountId(String accountId2) {
		// Empty becomes null so every caller sees a single unset value.
		if (TextUtils.isEmpty(accountId2)) {
			accountId = null;
		} else {
			accountId = accountId2;
		}
	}

	/** 昵称 **/
	private static String nickName;

	public static void setNickName(String newName) {
		if (TextUtils.isEmpty(newName)) {
			nickName = null;
		} else {
			nickName = newName;
		}
	}

	/** 用户名 **/
	private static String userName;

	public static void setUserName2(String userName) {
		CommonLogger.debug("CurrentUser",
				"setUserName(String userName) --> userName = ", userName);
		// Empty becomes null, which lets getUserName fall back to AccountInfo.
		if (TextUtils.isEmpty(userName)) {
			UserSession.userName = null;
		} else {
			UserSession.userName = userName;
		}
	}

	/***************************
	 * 手机相关
	 **********************************************/
	/** 绑定的手机 **/
	private static String phone;
	/** 已经绑定的手机 **/
	private static boolean phoneBound;

	public static String getPhone() {
		return phone;
	}

	public static boolean hasPhone() {
		return !TextUtils.isEmpty(phone);
	}

	public static void setPhone(String newPhone) {
		if (TextUtils.isEmpty(newPhone)) {
			phone = null;
		} else {
			// One leading +86 is dropped. phoneBound is raised here but never lowered: an empty
			// value clears phone and leaves the flag as it was.
			if (newPhone.startsWith("+86")) {
				newPhone = newPhone.substring(3);
			}
			phone = newPhone;
			phoneBound = true;
		}
		// 手机登录时账号即为手机号
		if(getLoginType()==2){
			// With loginType 2, account follows phone even when phone was just cleared to null.
			account = phone;
		}
	}

	public static void setPhoneBound(boolean pb) {
		phoneBound = pb;
	}

	/*************************** 邮箱相关 **********************************************/
	/** 绑定的邮箱 **/
	private static String email;

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String e) {
		if (TextUtils.isEmpty(e)) {
			email = null;
		} else {
			email = e;
		}
	}

	/**
	 * 取优先级比较高的用户标识
	 */
	public static String getDisplayName() {
		// Example: with only userName "360U42" and phone "p" set, "p" is returned; without the
		// phone, "360U42" is.
		if (!TextUtils.isEmpty(account)) {
			return account;
		}
		if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		}
		if (!TextUtils.isEmpty(userName) && !userName.startsWith("360U")) {
			return userName;
		}
		else if (!TextUtils.isEmpty(phone)) {
			return phone;
		}
		else if (!TextUtils.isEmpty(userName)) {
			return userName;
		}
		else {
			return "无";
		}
		
	}

	/************************************** 获取手机相关 ************************************/
	private static int phoneRetryCount;

	public static void resetPhoneRetry() {
		phoneRetryCount = 0;
	}

	/**
	 * The in-flight request's callback, kept so a new request can cancel it; nulled when a cycle
	 * ends.
	 */
	private static CancelableCallback secInfoCallback;

	public interface UserCallback {
		void onSuccess(String mobile);

		void onFailure();
	}

	public static void requestUserPhone(final Context context, final String account,
			final UserCallback callback) {

		// Each call counts one attempt, and the failure path calls this method again, so a cycle
		// sends at most two requests before onFailure.
		if (phoneRetryCount < 2) {
			CommonLogger.debug("CurrentUser",
					"doGetUserPhone mGetUserPhoneRetry=", phoneRetryCount);
			phoneRetryCount++;
			if (null != secInfoCallback) {
				// After cancel, a late reply to the old request returns early through
				// wasCancelled.
				secInfoCallback.cancel();
			}
			secInfoCallback = new CancelableCallback() {
				@Override
				public void onParsed(int httpCode, String httpContent,
						JSONObject jsonObj) {
					if (wasCancelled()) {
						return;
					}
					if (null != jsonObj) {
						CommonLogger.debug("CurrentUser", "mOnGetUserSecInfo=",
								jsonObj.toString());
						// Success needs a JSON body, httpCode 0 and errno 0; anything else,
						// including an exception, clears phone and retries.
						if (httpCode == 0) {
							try {
								if (jsonObj.optInt("errno") == 0) {

									final String secMobile = jsonObj
											.optString("secmobile");
									String secEmail = jsonObj.optString("secemail");

									// An empty secmobile still marks the phone as bound, with
									// phone cleared.
									if (!TextUtils.isEmpty(secMobile)) {
										setPhone(secMobile);
										setPhoneBound(true);
									} else {
										setPhone(null);
										setPhoneBound(true);
									}

									if (!TextUtils.isEmpty(secEmail)) {
										// A non-empty secure email becomes the nickname.
										setNickName(secEmail);
									}

									if (null != callback) {
										// onSuccess receives the account argument, not the mobile
										// number.
										callback.onSuccess(account);
									}
									secInfoCallback = null;
									return;
								}
							} catch (Exception e) {
								CommonLogger.error("CurrentUser", e.toString());
							}
						}
					}
					setPhone(null);
					// Calling again cancels this finished callback and either starts the next
					// attempt or reports failure after two.
					requestUserPhone(context, account, callback);
				}
			};
			new SecurityInfoTask(context).runInBackground(secInfoCallback, account);
		} else {
			// Reset so the next call starts a fresh two-attempt cycle.
			phoneRetryCount = 0;
			if (null != callback) {
				callback.onFailure();
			}
			secInfoCallback = null;
		}
	}

	/*************************************** cookie相关 ********************************************/
	/** cookie **/
	private static String cookie;

	/**
	 * 作为cookie是包含有用信息的(Q=...;T=...;)
	 * 
	 * @param setCookies
	 */
	public static boolean saveCookie2(String[] setCookies) {
		// Keeps only the Q= and T= pieces of each header, each ending in ";". Example: headers
		// "Q=a; path=/" and "T=b" give "Q=a;T=b;". When nothing is found the stored cookie stays
		// unchanged and false is returned.
		if (null != setCookies && setCookies.length > 0) {
			StringBuilder cookieBuf = new StringBuilder();
			for (String tmpCookie : setCookies) {
				if (!TextUtils.isEmpty(tmpCookie)) {
					int q = tmpCookie.indexOf("Q=");
					if (q >= 0) {
						int sc = tmpCookie.indexOf(";", q);
						if (sc <= 0) {
							sc = q;
							cookieBuf.append(tmpCookie.substring(sc)).append(";");
						} else {
							sc++;
							cookieBuf.append(tmpCookie.substring(q, sc));
						}
					}

					int t = tmpCookie.indexOf("T=");
					if (t >= 0) {
						int st = tmpCookie.indexOf(";", t);
						if (st <= 0) {
							st = t;
							cookieBuf.append(tmpCookie.substring(st)).append(";");
						} else {
							st++;
							cookieBuf.append(tmpCookie.substring(t, st));
						}
					}
				}
			}
			String hexCookie = cookieBuf.toString();
			CommonLogger.debug("CurrentUser",
					"saveCookie(String[] cookies) --> Cookie:", hexCookie);
			if (!TextUtils.isEmpty(hexCookie)) {
				UserSession.cookie = hexCookie;
				return true;
			}
		}
		return false;
	}

	public static String[] getCookieArray() {
		String[] cookies = null;
		if (!TextUtils.isEmpty(cookie)) {
			String newCookie = cookie;
			// Drops one trailing ";" and splits, so "Q=a;T=b;" gives "Q=a" and "T=b"; an empty
			// cookie gives null.
			int cl = cookie.length() - 1;
			if (cookie.endsWith(";")) {
				newCookie = cookie.substring(0, cl);
			}
			cookies = newCookie.split(";");
		}
		if (null != cookies) {
			for (String temp : cookies) {
				CommonLogger.debug("CurrentUser", "getCookieArray=", temp);
			}
		}
		return cookies;
	}
	
	/**
	 * Splits a given string the same way getCookieArray splits the stored cookie; null or empty
	 * input gives null.
	 */
	public static String[] parseCookieArray(String remoteCookie) {
		String[] cookies = null;
		if (!TextUtils.isEmpty(remoteCookie)) {
			String newCookie = remoteCookie;
			int cl = remoteCookie.length() - 1;
			if (remoteCookie.endsWith(";")) {
				newCookie = remoteCookie.substring(0, cl);
			}
			cookies = newCookie.split(";");
		}
		if (null != cookies) {
			for (String temp : cookies) {
				CommonLogger.debug("CurrentUser",
						"getCookieArray remoteCookie=", temp);
			}
		}
		return cookies;
	}

	public static String getCookie() {
		CommonLogger.debug("CurrentUser", "getCookie=", cookie);
		return cookie;
	}

	public static void setCookie(String ck) {
		UserSession.cookie = ck;
	}

	/**
	 * 检查是否拥有cookie
	 */
	public static boolean hasValidCookie() {
		// Only checks that both markers appear somewhere in the string; their values are not
		// inspected.
		if (!TextUtils.isEmpty(cookie) && cookie.contains("Q=") && cookie.contains("T=")) {
			return true;
		}
		return false;
	}

	public static void clearCookie() {
		CommonLogger.debug("CurrentUser", "clearCookie");
		cookie = null;
	}

	/**
	 * 是否是安全登录
	 */
	private static boolean isSecureLogin = false;

	/**
	 * 设置是否是安全登录
	 */
	public static void setIsSecureLogin(boolean isSecureLogin) {
		UserSession.isSecureLogin = isSecureLogin;
	}

	/**
	 * 获取是否是安全登录的标记
	 */
	public static boolean isSecureLogin() {
		return UserSession.isSecureLogin;
	}

	/********************************* 是否实名注册 ********************************************/
	/**
	 * 是否已经进行了实名认证
	 */
	private static boolean isRealNameChecked = false;

	/**
	 * 设置是否已经实名认证
	 */
	public static void setIsRealNameChecked(boolean isRealNameChecked) {
		UserSession.isRealNameChecked = isRealNameChecked;
	}

	/**
	 * 获取是否实名认证过
	 */
	public static boolean isRealNameChecked() {
		return UserSession.isRealNameChecked;
	}
	
	private static String secondaryAccount = "";

	public static void setSecondaryAccount(String name) {
		secondaryAccount = name;
	}

	public static String getSecondaryAccount() {
		return secondaryAccount;
	}
	
	private static String tertiaryAccount = "";

	public static void setTertiaryAccount(String name){
		tertiaryAccount = name;
	}
	public static String getTertiaryAccount(){
		return tertiaryAccount;
	}

	private static boolean isAutoLogin = false;

	public static void setIsAutoLogin(boolean isAutoLogin) {
		UserSession.isAutoLogin = isAutoLogin;
	}

	public static boolean isAutoLogin() {
		// The login screen notes its call in AccountInfo (LoginStatus.setLoginStarted).
		return UserSession.isAutoLogin || AccountInfo.isLoginCalled();
	}
	
	
	/**
	 * 额外的token
	 */
	private static String extraToken = null;
	public static String getExtraToken() {
		return extraToken;
	}

	public static void setExtraToken(String extraToken) {
		UserSession.extraToken = extraToken;
	}

	
	/**
	 * 额外的secret
	 */
	private static String extraSecret = null;
	public static String getExtraSecret() {
		return extraSecret;
	}

	public static void setExtraSecret(String extraSecret) {
		UserSession.extraSecret = extraSecret;
	}

    private static boolean isSyncEnabled = false;
    public static void setSyncEnabled(boolean b){
    	isSyncEnabled = b;
    }
    public static boolean isSyncEnabled(){
    	return isSyncEnabled;
    }

	/********************************* 登录状态 ********************************************/
	// The login module keeps the login's own data (AccountInfo). The getters below answer from the
	// session where it has the value, else from AccountInfo.

	/** 360用户ID(qid)，支付时可由调用方传入 **/
	private static String qid;

	public static String getQid() {
		// setQid stores empty as null, so an unset or empty session qid falls back to AccountInfo.
		if (!TextUtils.isEmpty(qid)) {
			return qid;
		}
		return AccountInfo.getQid();
	}

	public static void setQid(String newQid) {
		qid = TextUtils.isEmpty(newQid) ? null : newQid;
	}

	/**
	 * Both aliases return getQid and follow its fallback.
	 */
	public static String getUserId() {
		return getQid();
	}

	public static String getQihooUserId() {
		return getQid();
	}

	/**
	 * The session keeps no copy of the token; all three token getters read AccountInfo.
	 */
	public static String getAccessToken() {
		return AccountInfo.getAccessToken();
	}

	public static String getToken() {
		return getAccessToken();
	}

	public static String getAuthToken() {
		return getAccessToken();
	}

	/** 是否已登录(由登录流程设置) **/
	private static boolean loggedIn = false;

	public static void setLoggedIn(boolean b) {
		loggedIn = b;
	}

	/**
	 * Logged in: marked so by a login, or holding the login's Q and T cookies.
	 */
	public static boolean isLoggedIn() {
		return loggedIn || hasValidCookie();
	}

	public static String getUserName() {
		if (!TextUtils.isEmpty(userName)) {
			return userName;
		}
		return AccountInfo.getUserName();
	}

	public static String getNickname() {
		if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		}
		return AccountInfo.getNickName();
	}

	/**
	 * 当前登录的账号名
	 */
	public static String getAccountName() {
		if (!TextUtils.isEmpty(account)) {
			return account;
		}
		// This fallback also decides which account requestUserInfo queries.
		return AccountInfo.getAccountName();
	}

	/**
	 * Set by setPhone with a number, by setPhoneBound (also from the phone request), and cleared
	 * by clear.
	 */
	public static boolean isPhoneBound() {
		return phoneBound;
	}

	/** 头像地址 **/
	private static String headImageUrl;

	public static void setHeadImageUrl(String url) {
		headImageUrl = TextUtils.isEmpty(url) ? null : url;
	}

	public static String getAvatar() {
		return headImageUrl;
	}

	/**
	 * Reads the login's names again, after the user's info was updated (see requestUserInfo).
	 */
	public static void refresh() {
		// Copies only non-empty values, so it never clears a name the session already holds.
		String name = AccountInfo.getAccountName();
		if (!TextUtils.isEmpty(name)) {
			account = name;
		}
		String nick = AccountInfo.getNickName();
		if (!TextUtils.isEmpty(nick)) {
			nickName = nick;
		}
		String user = AccountInfo.getUserName();
		if (!TextUtils.isEmpty(user)) {
			userName = user;
		}
	}

	public interface Callback extends UserCallback {
	}

	/**
	 * 获取用户信息: the secure phone and email of the logged in user, retried as
	 * requestUserPhone does; the token's owner is the one the session's cookies name.
	 */
	public static void requestUserInfo(Context context, String accessToken, UserCallback callback) {
		// Resetting first gives this request its full two attempts even after an earlier success
		// left the count at 1.
		resetPhoneRetry();
		requestUserPhone(context, getAccountName(), callback);
	}

	/** The app id the session runs for (AppInfo.getAppId), kept by Matrix.init. **/
	private static String appId;

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	/********************************* cookie ********************************************/

	public static String getDefaultCookie() {
		return getCookie();
	}

	/**
	 * @return {"Q=...", "T=..."} from the session's cookie, an empty string for a part it lacks;
	 *         null with no cookie
	 */
	public static String[] getQtCookies() {
		String[] parts = getCookieArray();
		if (null == parts) {
			return null;
		}
		String[] qt = new String[] { "", "" };
		// Parts are trimmed and a later part with the same prefix wins. Example: "Q=a; T=b" gives
		// {"Q=a","T=b"}; "Q=a" alone gives {"Q=a",""}.
		for (String part : parts) {
			String p = part.trim();
			if (p.startsWith("Q=")) {
				qt[0] = p;
			} else if (p.startsWith("T=")) {
				qt[1] = p;
			}
		}
		return qt;
	}

	public static String[] getCookies() {
		return getQtCookies();
	}

	public static String[] getLoginCookies() {
		return getQtCookies();
	}

	/**
	 * The Q and T cookies, as the mobile-password pages take them.
	 */
	public static String[] getPhoneNumbers() {
		String[] qt = getQtCookies();
		// Never null: with no cookie both entries are empty strings.
		return qt == null ? new String[] { "", "" } : qt;
	}

	/********************************* 统计与合作方 ********************************************/

	/** 是否统计: false while the SDK is called from inside itself **/
	private static boolean statEnabled = true;

	public static void setStatEnabled(boolean b) {
		statEnabled = b;
	}

	public static boolean isStatEnabled() {
		return statEnabled;
	}

	/**
	 * @param fromOutside
	 *            whether the game (not the SDK itself) made the call
	 */
	public static void setSdkCallFlag(boolean fromOutside) {
		// statEnabled mirrors fromOutside directly.
		setStatEnabled(fromOutside);
	}

	/** 是否为奇酷账号登录 **/
	private static boolean qikuLogin = false;

	/**
	 * Marks the login as one through the Qiku (partner) account; such users get the reduced pay
	 * screens (no 360 coins, balance or record tabs).
	 */
	public static void setQikuLogin(boolean b) {
		qikuLogin = b;
	}

	public static boolean isQikuLogin() {
		return qikuLogin;
	}

	/**
	 * This and the aliases below all return qikuLogin, so they always agree.
	 */
	public static boolean isQikuAccount() {
		return qikuLogin;
	}

	public static boolean isQikuChannel() {
		return qikuLogin;
	}

	public static boolean isQikoo() {
		return qikuLogin;
	}

	public static boolean isPartnerChannel() {
		return qikuLogin;
	}

	public static boolean isLiteMode() {
		return qikuLogin;
	}

	public static boolean isLimitedUser() {
		return qikuLogin;
	}

	public static boolean isGoldsHidden() {
		return qikuLogin;
	}

	public static boolean isRecordTabHidden() {
		return qikuLogin;
	}

	public static boolean shouldHideBalance() {
		return qikuLogin;
	}

	/**
	 * The kind of login, as statistics tell sessions apart: "qiku" or "360".
	 */
	public static String getSessionTag() {
		return qikuLogin ? "qiku" : "360";
	}

}
