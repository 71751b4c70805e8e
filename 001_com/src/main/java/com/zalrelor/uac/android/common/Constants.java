/*
 * Collects the account module's shared string keys, intent action names, request and response
 * codes and small enumerated values, all as compile-time constants. Because it extends Params,
 * every Params key is also reachable through Constants, and three names declared in both
 * (KEY_NICKNAME, KEY_PASSWORD, KEY_APP_ID) hide the Params fields with equal values. Nothing here
 * is computed: the int groups work as hand-numbered enumerations. Several keys share their text
 * with another key, so code reading one of them from a map or bundle reads the same entry as the
 * other.
 */
package com.zalrelor.uac.android.common;

/** 账号API的参数定义 */
public class Constants extends Params {

	/**
	 * Holds one %s placeholder, so it must go through String.format with at least one argument
	 * before use; with none, String.format throws MissingFormatArgumentException.
	 */
	public static final String AGREEMENT_URL = "http://passport.%s.example/help/agreement.html";
	/**
	 * Follows the same single-placeholder rule as the agreement address.
	 */
	public static final String PRIVACY_URL = "http://passport.%s.example/help/privacy.html";
	
	public static final String KEY_360_USERPLAN_STATE = "360_user_plan";
	/**
	 * Holds the same text as PKG_QIKU_NAME and the default of Config.PKGNAME, but each is a
	 * separate literal, so editing one leaves the others unchanged.
	 */
	public static final String KEY_QIKU_PKGNAME = "com.qiku.android.cloudsync";
	/**
	 * Holds the same text as PKG_COOLPAD_NAME; the two are independent literals.
	 */
	public static final String KEY_ZALRELOR_PKGNAME = "com.android.coolwind";
	/**
	 * Matches the defaults of Config.BRAND and Config.HELP_BRAND, again as separate literals.
	 */
	public static final String KEY_QIKU_BRAND = "qiku";
	public static final String KEY_COOLYUN_BRAND = "coolyun";
	public static final String KEY_ZALRELOR_BRAND = "coocloud";
	public static final String KEY_SIMSTATUS = "KEY_SIMSTATUS";
	/**
	 * Unlike the neighbouring keys, this value has the dotted form of an Android system property
	 * name, where the ro. prefix marks a read-only property, rather than an intent or map key.
	 */
	public static final String KEY_360_OS = "ro.build.uiversion";
	
	public final static String KEY_APP_ID = "appId";
	public final static String KEY_RTKT = "rtkt";
    public final static String KEY_EVENT_ID = "eventId";
	
	/** UAC 的APPID ,PASSPORT 上的 */
	public final static String APPID_UAC = "1000000";
	/** UAC 指纹相关 */
	public final static String KEY_SUPPORT_FINGER = "persist.yulong.fingerprint";
	/**
	 * This key and the fingerprint-support key above use Android persist. property names, whose
	 * values survive a reboot; the next two are plain keys.
	 */
	public final static String KEY_ENABLE_FINGER = "persist.yulong.fp.unlock";
	public final static String KEY_UAC_ENABLE_FINGER = "uac_enable_finger";
	public final static String KEY_SUPPORT_FINGER_THIS= "support_finger_this";
	public final static String KEY_IS_LOGOUT_SYSTEM_ACCOUNT = "is_logout＿system_account";
	
	/** 同步的APPID  */
	public final static String APPID_SYNC = "1010001";
	
	/**
	 * App ids are strings, so compare them with equals. This one is ten digits and exceeds
	 * Integer.MAX_VALUE (2147483647), so Integer.parseInt would throw NumberFormatException;
	 * Long.parseLong is needed.
	 */
	public final static String APPID_360ACCOUNT = "5000000640";
	
	public final static String PKG_QIKU_NAME = "com.qiku.android.cloudsync";
	public final static String PKG_COOLPAD_NAME = "com.android.coolwind";
	
	public static final String ACCOUNT_TYPE = "com.zalrelor.uac";

	/**
	 * The request codes run from 100 to 104 and the response codes under KEY_RES_CODE from 110 to
	 * 111, so the two groups never overlap.
	 */
	public static final String KEY_REQ_CODE = "requestCode";
	public static final int REQ_CODE_GETTOKENIMPLICIT = 100;
	public static final int REQ_CODE_GETTOKENIMPLICITBYSWITCHACCOUNT = 101;
	public static final int REQ_CODE_GETAUTHCODE = 102;
	public static final int REQ_CODE_GETAUTHCODEBYSWITCHACCOUNT = 103;
	public static final int REQ_CODE_SHOWUSERINFO = 104;

	public static final String KEY_ACTIVITY_RESPONSE = "activityResponse";
	
	public static final String KEY_RES_CODE = "responseCode";
	public static final int RES_CODE_LOGIN = 110;
	public static final int RES_CODE_SWITCH_ACCOUNT = 111;

	public static final String KEY_STYLE = "style";
	/**
	 * STYLE_DEFAULT has the same number, 100, as REQ_CODE_GETTOKENIMPLICIT. The two are kept apart
	 * only because they are read under different keys, KEY_STYLE and KEY_REQ_CODE.
	 */
	public static final int STYLE_DEFAULT = 100;
	public static final int STYLE_NO_TITLEBAR_FULLSCREEN = 101;
	
	public static final String KEY_SUPPORT = "support";
	
	public static final String ONLY_UAC_LOGIN = "onlyuaclogin";
	public static final String UAC_LOGIN = "uaclogin";
	public static final String QIHOO_LOGIN = "qihoologin";
	public static final String QIHOO_BIND = "qihoobind";
	public static final String KUYUN_BIND = "kuyunbind";
	
	public static final String KEY_BINDPHONE_STEP = "steps";
	public static final String KEY_BINDPHONE_ACTIVATECODE = "bindactivateCode";
	public static final String KEY_BINDPHONE_GETAUTHCODE = "getauthcode";
	public static final String KEY_BINDPHONE_BINDPHONE = "bindphone";

	public final static String KEY_LOGINED_APP = "loginapp";
	
	/**
	 * The three strings that follow share this key's name as their prefix.
	 */
	public final static String KEY_ACCOUNT_LEVEL = "accountlevel" ;
	public final static String KEY_ACCOUNT_LEVEL_FORMAL = "formal" ;
	public final static String KEY_ACCOUNT_LEVEL_TMP = "tmp" ;
	public final static String KEY_ACCOUNT_LEVEL_TMPBIND360 = "tmpbind360" ;
	
	public final static String KEY_APP_NAME = "appname" ;
	public final static String KEY_THIRD_APP_NAME = "tappname" ;
	public final static String KEY_THIRD_BINDED = "binded" ;
	public final static String KEY_THIRD_NICKNAME = "tnickname" ;
	/**
	 * Holds the same text as Params.KEY_TUID, so both names address one entry.
	 */
	public final static String KEY_THIRD_UID = "tuid" ;
	public final static String KEY_APP_LOGOURL = "applogo" ;
	/**
	 * Holds the same text as Params.KEY_SCOPE, so a write under either name overwrites the other.
	 */
	public final static String KEY_APP_SCOPE = "scope" ;
	public final static String KEY_APP_SCOPEDISCRIBE = "scopediscribe" ;
	/**
	 * Capitalised, unlike most keys here; String keys are case-sensitive, so authorize in lower
	 * case would not match.
	 */
	public static final String KEY_APP_AUTHORIZE = "Authorize" ;
	
	public static final int KEY_MMS_COUNTDOWN = 180;
	public static final int KEY_AUTO_OAUTH2 = 5;
	
	/**
	 * The result code is stored under error, not code. Searching for code would hit
	 * Params.KEY_AUTHCODE instead.
	 */
	public static final String KEY_RCODE = "error";
	public static final String KEY_RMESSAGE = "message";
	
	public static final String KEY_LOGIN = "login";
	
public static final String KEY_COUNTDOWN = "countdown";
	
	//is call
	public static final String CALL_TYPE = "callType";
	/**
	 * Zero means the login is not complete. A reader that defaults a missing int to 0 therefore
	 * sees not complete.
	 */
	public final static int NO_LOGIN_COMPLETE = 0;
	public final static int LOGIN_COMLETE = 1;
	
	//bindType
	public static final String BIND_TYPE = "bindType";
	/**
	 * Bind types start at 0 for phone, so a bind type read with a default of 0 falls back to
	 * phone.
	 */
	public static final int BIND_PHONE_TYPE = 0;
	public static final int BIND_MAIL_TYPE = 1;
	
	//modify type
	public static final String MODIFY_TYPE = "modify_type";
	/**
	 * Modify types are numbered 1 to 5 with no 0, so a default of 0 matches none of them.
	 */
	public static final int MODIFY_NICKNAME_TYPE = 1;
	public static final int MODIFY_SIGN_TYPE = 2;
	public static final int MODIFY_GENDER_TYPE = 3;
	public static final int MODIFY_BIRTHDAY_TYPE = 4;
	public static final int MODIFY_SCHOOL_TYPE = 5;

	//forward params
	public final static String FORWARD_ACCOUNT = "account";
	/**
	 * Holds the same text as KEY_STYLE, so the forward style and the screen style occupy one
	 * bundle or map entry.
	 */
	public final static String FORWARD_STYLE = "style";
	public final static int FORWARD_NO_SKIP = 0;
	public final static int FORWARD_CAN_SKIP = 0;
	// userinfo key
	public static final String KEY_ACCOUNTID = "accountid";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_BINDINFO = "bindinfo";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_FULLNAME = "fullname";
	public static final String KEY_AGE = "age";
	public static final String KEY_SIGNATURE = "mood";
	public static final String KEY_AVATAR_URL = "headimage";
	public static final String KEY_AVATAR_HD_URL = "highDefUrl";
	
	public static final String KEY_EDUCATION = "education";
	public static final String KEY_GRADUATED_UNIVERSITY = "graduatedUniversity";
	public static final String KEY_PROFESSION = "profession";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_POSITION = "position";
	
	public static final String KEY_CITY = "city";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_POSTCODE = "postcode";
	
	public static final String KEY_BIND_PHONE = "phone";
	public static final String KEY_BIND_EMAIL = "email";

	/** 是否绑定了这三个之一账号 */
	public static final String KEY_BIND_QQ = "qqBinded";
	public static final String KEY_BIND_SINAWEIBO = "sinaWeiboBinded";
	public static final String KEY_BIND_MSN = "msnBinded";

	public static final String KEY_FROM = "from";
	public static final String KEY_TO = "to";
	public static final String KEY_DEVICELIST = "deviceList";
	
	/**
	 * Both following constants begin with this key's text plus an underscore.
	 */
	public static final String KEY_EXTRAACTION = "extraaction";
	public static final String KEY_EXTRAACTION_RECOVERY = "extraaction_recovery";
	public static final String KEY_EXTRAACTION_360LOGIN = "extraaction_360login";
	
	/**
	 * Most caller tags are short words, but the mms tag is a full dotted package name, so matching
	 * must compare the whole string.
	 */
	public static final String KEY_FROM_GAMEASSIST = "gameassist";
	public static final String KEY_FROM_FREECALL = "qiku_freecall";
	public static final String KEY_FROM_MMS = "com.android.mms";
	public static final String KEY_FROM_WIZARD = "wizard";	
	public static final String KEY_FROM_ZALRELOR = "zalrelor";
	public static final String KEY_FROM_DESKTOP = "desktop";
	public static final String KEY_FROM_SIMBROADCAST = "simbroadcast";
	public static final String KEY_FROM_PERSONALCENTER = "personalCenter";
	public static final String KEY_FROM_SETTINGS = "settings";
	public static final String KEY_FROM_360PHONEGAME = "360phonegame";
	public static final String KEY_FROM_360GAMECENTER = "360gamecenter";
	
	
	/**
	 * This is the only action under the com.qiku.uac namespace; the other actions sit under
	 * com.zalrelor.uac, com.qiku.account or com.zalrelor.account.
	 */
	public final static String ACTION_BIND_PHONE = "com.qiku.uac.BIND_PHONE";
	
	public static final String ACTION_ACCESS_SSO = "com.zalrelor.uac.ACCESS_SSO";
	public static final String ACTION_UAC_DIRE_LOGOUT = "com.zalrelor.uac.dire.LOGOUT";
	public static final String ACTION_UAC_SIM_CHANGE_LOGOUT = "com.zalrelor.uac.simchange.LOGOUT";
	
	/**
	 * Login, logout, basic-info change and head-icon change each come as a pair of actions, one
	 * com.qiku.account and one com.zalrelor.account. Intent filters match action strings exactly,
	 * so a receiver that must hear both brands has to register both strings.
	 */
	public static final String ACTION_UAC_LOGIN = "com.qiku.account.LOGIN";
	
	public static final String ACTION_UAC_ZALRELOR_LOGIN = "com.zalrelor.account.LOGIN";
	
	public static final String ACTION_UAC_LOGOUT = "com.qiku.account.LOGOUT";
	
	public static final String ACTION_UAC_ZALRELOR_LOGOUT = "com.zalrelor.account.LOGOUT";
	
	public static final String ACTION_UAC_MODIFY_BASICINFO = "com.qiku.account.modify_basicInfo";
	
	public static final String ACTION_UAC_ZALRELOR_MODIFY_BASICINFO = "com.zalrelor.account.modify_basicInfo";
	
	public static final String ACTION_UAC_MODIFY_HEADICON = "com.qiku.account.modify_headIcon";

	public static final String ACTION_UAC_ZALRELOR_MODIFY_HEADICON = "com.zalrelor.account.modify_headIcon";

	public final static String ACTION_UAC_AUTHENTICATE = "com.zalrelor.uac.AUTHENTICATE";

	public final static String ACTION_ACCESS_UAC = "com.zalrelor.uac.ACCESS_UAC";
	public final static String ACTION_SPLASH_UAC = "com.zalrelor.uac.SPLASH_UAC";
	public final static String ACTION_ACCESS_ACCOUNT = "com.zalrelor.uac.ACCESS_ACCOUNT";

}
