/*
 * Defines string keys and their allowed values for the account API's token, login, logout,
 * authentication and profile-change parameters, as compile-time constants. Constants extends this
 * class, so each key here is also reachable as a Constants member.
 */
package com.zalrelor.uac.android.common;

public class Params {

	
	
	public final static String KEY_OPEN_ID = "openId";

	public final static String KEY_ACCESS_TOKEN = "accessToken";
	
	public final static String KEY_TACCESS_TOKEN = "taccesstoken";

	public final static String KEY_REFRESH_TOKEN = "refreshToken";
	
	public final static String KEY_EXPIRE_IN_MILLIS = "expireTimeMillis";
	
	/**
	 * Holds the same text as RESPONSE_TYPE_CODE. One is a key and the other a value of
	 * KEY_RESPONSE_TYPE, so they never compete for one entry.
	 */
	public final static String KEY_AUTHCODE = "code";
	
	public final static String KEY_SCOPE = "scope";
	
	/**
	 * The three RESPONSE_TYPE strings below sit next to this key and are compared as exact,
	 * case-sensitive text.
	 */
	public final static String KEY_RESPONSE_TYPE = "responseType";
	
	public final static String RESPONSE_TYPE_TOKEN = "token";
	
	public final static String RESPONSE_TYPE_360TOKEN = "360token";
	
	public final static String RESPONSE_TYPE_CODE = "code";
	
	public final static String KEY_SSO_ENABLED = "sso";
	
	public final static String KEY_SCREEN_ORIENTATION = "screenOrientation";
	
	/**
	 * The three LOGIN_TYPE literals below are compared character for character, so each must be
	 * used exactly as spelled here.
	 */
	public final static String KEY_LOGIN_TYPE = "loginType";
	
	public final static String LOGIN_TYPE_SYSTEM_ACCOUNT = "system";
	
	public final static String LOGIN_TYPE_USER_CHOICE = "uesr";
	
	public final static String LOGIN_TYPE_NEW_ACCOUNT = "new";
	
	public final static String KEY_LOGOUT_TYPE = "logoutType";
	
	public final static String LOGOUT_TYPE_DEFAULT = "default";
	
	public final static String LOGOUT_TYPE_SHOW_DIALOG = "dialog";
	
	/**
	 * The value tkt is also the text of KEY_TKT; that causes no clash, because one is a value and
	 * the other a key.
	 */
	public final static String KEY_AUTHENTICATE_TYPE = "authenticateType";
	
	public final static String AUTHENTICATE_TYPE_PASSWORD = "pwd";
	
	public final static String AUTHENTICATE_TYPE_TKT = "tkt";
	
	public static final String KEY_UID = "uid";
	public static final String KEY_TUID = "tuid";
	public static final String KEY_TKT = "tkt";
	/**
	 * The account name is stored under username, not account.
	 */
	public static final String KEY_ACCOUNT = "username";
	public static final String KEY_LOGINSOURCE = "loginsource";
	public static final String KEY_INPUTACCOUNT = "inputaccount";
	
	public static final String KEY_360Q = "Q";
	public static final String KEY_360T = "T";
	public static final String KEY_LOGINSOURCE_QIKU = "qiku";
	public static final String KEY_LOGINSOURCE_360 = "360";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_TYPE = "type";
	/**
	 * Two change-type tags, basic and userinfo, follow, each beside its own key and value pair of
	 * names.
	 */
	public static final String KEY_CHANGETYPE = "changetype";
	public static final String KEY_CHANGETYPE_BASIC = "basic";
	public static final String KEY_CHANGETYPEKEY = "change_key";
	public static final String KEY_CHANGETYPEVALUE = "change_value";
	public static final String KEY_CHANGETYPE_USETINFO = "userinfo";
	public static final String KEY_USETINFO_KEY = "userinfo_key";
	public static final String KEY_USETINFO_VALUE = "userinfo_value";
	public static final String KEY_OLDPASSWORD = "oldpassword";
	public static final String KEY_NEWPASSWORD = "newpassword";
	
	public static final String KEY_LOCAL_AVATAR_URL = "localAvatarUrl";
	
	public static final String KEY_LOGO_URL = "logo_url";
	public static final String KEY_LOGO_PATH = "logo_path";
	
	public static final String HEAD_FILE_NAME = "faceImage.jpg";
    // app id key
    public static final String KEY_APP_ID = "appId";
	

}
