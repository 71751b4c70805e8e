package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

/**
 * One login request, as LoginLogic.buildLoginInfo fills it: the account and password, the
 * captcha (session "sc" and typed code "uc") when one was asked, the login type (1 the account
 * service, 2 password, 3 token, 4 cached qt, 5 SMS registration) and what that type needs (the
 * token, qt, SMS code). It also notes how the user started the latest login, which the
 * authorize request reports ("oauth2_login_type").
 */
public class LoginParams {

	private static volatile String lastLoginStat = "";

	private boolean manual;
	private String sc;
	private String uc;
	private String password;
	private boolean keepAlive;
	private String userName;
	private int loginType;
	private String token;
	private String newPassword;
	private String qt;
	private String extraData;

	/**
	 * Notes how the user started the login ("2" the login button, "5" SMS registration...).
	 */
	public static void recordStat(String loginType) {
		lastLoginStat = null == loginType ? "" : loginType;
	}

	/** the kind of the latest login, for the authorize request */
	public static String getOauth2LoginType() {
		return lastLoginStat;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public boolean isManual() {
		return manual;
	}

	/** the captcha session of the request */
	public void setSc(String sc) {
		this.sc = sc;
	}

	/** the account the request logs in: its user name (the login logic reports the result for it) */
	public String getAccount() {
		return userName;
	}

	public String getSc() {
		return sc;
	}

	/** the captcha code the user typed */
	public void setUc(String uc) {
		this.uc = uc;
	}

	public String getUc() {
		return uc;
	}

	/** a typed captcha code makes the server check it with the password */
	public boolean isCheckRequired() {
		return !TextUtils.isEmpty(uc);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	/** the login stays (the user asked to be kept logged in) */
	public void setAutoLoginFlag(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getLoginType() {
		return loginType;
	}

	public int getLoginMethod() {
		return loginType;
	}

	/** the login token of a token login */
	public void setQToken(String token) {
		this.token = token;
	}

	public String getQToken() {
		return token;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setQt(String qt) {
		this.qt = qt;
	}

	public String getQt() {
		return qt;
	}

	/** the SMS code of an SMS registration */
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getSmsCode() {
		return extraData;
	}
}
