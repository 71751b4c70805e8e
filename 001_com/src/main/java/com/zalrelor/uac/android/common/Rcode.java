/*
 * Defines integer result codes as public static final constants grouped into numeric bands: -1, 0
 * and 1 for cancel, success and generic failure, then 2 to 5 for common errors, 1000s for
 * account-service errors, 2000s for authorization errors, 3000s for HTTP transport errors, 4000s
 * for local processing errors, 5000s for client-side input checks, 7000s for third-party login,
 * and 10001 to 10004. The class holds no state or behaviour; code compares results against these
 * values. They are compile-time constants, so Java copies each value into the code that uses it,
 * and changing a number needs every user recompiled.
 */
package com.zalrelor.uac.android.common;

public class Rcode {
    /**
     * CANCEL is the only negative value, so a test such as code > OK misses a cancel while code !=
     * OK catches it.
     */
    public static final int CANCEL = -1;
    /**
     * OK is zero and every other constant here is nonzero.
     */
    public static final int OK = 0;

    public static final int FAIL = 1;
    /**
     * common error
     */
    public static final int EXCEPTION = 2;
    /**
     * TIMEOUT (5) is a separate value from HTTP_TIMEOUT (3010) and RPC_CONNECT_TIMEOUT (4014), so
     * code that handles timeouts must test each value it cares about.
     */
    public static final int HTTP_METHOD_UNSUPPORTED = 3;
    public static final int HTTP_ILLEGAL_REQUEST = 4;
    public static final int TIMEOUT = 5;

    /*
     * [1000,2000) uac http bcp400 异常
     */
    public static final int ILLEGAL_PHONE = 1000;
    /**
     * The first part of this band runs consecutively from 1000 to 1051.
     */
    public static final int SMS_BEYOND_MAXIMUM = 1001;
    public static final int PHONE_PRESENT = 1002;
    public static final int ILLEGAL_PASSWORD = 1003;
    public static final int ILLEGAL_ACTIVATE_CODE = 1004;
    public static final int ACTIVATECODE_ERROR = 1005;
    public static final int EMAIL_OCCUPIED = 1006;
    public static final int ILLEGAL_UID = 1007;
    public static final int ILLEGAL_EMAIL = 1008;
    public static final int ILLEGAL_IMSI = 1009;
    public static final int ILLEGAL_CCID = 1010;
    public static final int ILLEGAL_ACCOUNT = 1011;
    public static final int USER_ABSENT = 1012;
    public static final int PASSWORD_MISMATCH = 1013;
    public static final int BIND_DEVICE_ERROR = 1014;
    public static final int ILLEGAL_ACCOUNTID = 1015;
    public static final int ILLEGAL_SESSION = 1016;
    public static final int GET_UID_BY_ACCOUNTID_ERROR = 1017;
    public static final int LOGOUT_FAILURE = 1018;
    public static final int RETRY_BEYOND_MAXIMUM = 1019;
    public static final int ILLEGAL_APPID = 1020;
    public static final int ILLEGAL_THIRDID = 1021;
    public static final int BIND_PHONE_ERROR = 1022;
    public static final int GET_BIND_INFO_FAILURE = 1023;
    public static final int ILLEGAL_NICKNAME = 1024;
    public static final int NICKNAME_PRESENT = 1025;
    public static final int GENERATE_ACTIVATE_CODE_FAILURE = 1026;
    public static final int TM_INVALID = 1027;
    public static final int PUV_INVALID = 1028;
    public static final int RET_INVALID = 1029;
    public static final int RET_STATU_INVALID = 1030;
    public static final int BINDED_BY_ZALRELOR = 1031;
    public static final int LOGIN_THIRD_SERVER_FAILURE = 1032;
    public static final int ENCRYPT_FAILURE = 1033;
    public static final int CACHE_FAILURE = 1034;
    public static final int CHECK_SESSION_FAILURE = 1035;
    public static final int ILLEGAL_SIGNATURE = 1036;
    public static final int ACTIVATE_CODE_EXPIRED = 1037;
    public static final int BIND_THIRD_FAILURE = 1038;
    public static final int BINDED_BY_THIRD = 1039;
    public static final int LOGINED_IN_BBS = 1040;
    /**
     * SESSION_OVERDUE (1041) and SESSION_EXPIRED (1163) are distinct values, so matching one never
     * matches the other.
     */
    public static final int SESSION_OVERDUE = 1041;
    public static final int SESSION_ABSENT = 1042;
    public static final int ACTIVATE_CONTAINS_KEYWORDS = 1043;
    public static final int ACTIVATE_SMS_UNARRIVED = 1044;
    public static final int DEVID_ID_INVALID = 1045;
    public static final int LOGIN_ERROR = 1046;
    public static final int IMSI_CCID_REGISTERED = 1047;
    public static final int ACCOUNT_IS_NOT_ACTIVE = 1048;
    public static final int ILLEGALTHIRD_UNBINDLIST = 1049;
    // 不知道什么状态解绑失败
    public static final int UNBIND_DEVICE_FAILURE = 1050;
    public static final int DEVICE_BINDED = 1051;
    /**
     * 1052 is not assigned; this band jumps from 1051 to 1053.
     */
    public static final int ILLEGAL_CHARACTER = 1053;

    /**
     * The second part of this band starts at 1104 and has gaps, so the next free value cannot be
     * found by counting declarations.
     */
    public static final int USER_DISABLED = 1104;
    public static final int USER_PROBATION_EXPIRED = 1105;
    /**
     * 安卓设备注册用户过多
     */
    public static final int DEVICE_REGISTER_USER_TOO_MUCH = 1106;
    /**
     * LINK_FAILURE (1129) is declared out of numeric order, ahead of 1109 and 1122; Java accepts
     * two constants with the same value without complaint, so scan the whole band before choosing
     * a new number.
     */
    public static final int LINK_FAILURE = 1129;
    public static final int MODIFICATION_FAILURE = 1109;
    public static final int DATABASE_FAILURE = 1122;
    /**
     * 安卓设备登陆用户过多
     */
    public static final int DEVICE_LOGIN_USER_TOO_MUCH = 1110;
    public static final int GET_PASSWORD_FAILURE = 1111;
    public static final int INCORRECT_ORIGINAL_PASSWORD = 1112;
    public static final int GET_USERINFO_FAILURE = 1113;
    public static final int USER_ACTIVATED = 1114;
    public static final int ACTIVATE_LINK_FAILURE = 1115;
    public static final int USERINFO_MODIFICATION_FAILURE = 1116;
    public static final int PRIVATE_PASSWORD_MODIFICATION_FAILURE = 1119;
    public static final int PHONENO_BINDED = 1128;
    /**
     * 安卓设备被封禁提示
     */
    public static final int DEVICE_DISABLED = 1130;
    public static final int AUTHCODE_FAILURE = 1133;
    public static final int AUTHCODE_EXPIRED = 1134;
    public static final int USER_UNBIND_PHONENO = 1136;
    public static final int PASSWORD_MODIFICATION_FAILURE = 1138;
    public static final int PHONENO_REGISTER_REQUIRED = 1139;
    public static final int ILLEGAL_PRIVATE_PASSWORD = 1140;
    public static final int ILLEGAL_DEVICE = 1146;
    public static final int USER_UNACTIVITED = 1147;
    public static final int USER_PASSWORD_EMPTY = 1149;
    /**
     * NETWORK_FAILURE (1151) differs from NETWORK_UNAVAILABLE (3006) in the transport band.
     */
    public static final int NETWORK_FAILURE = 1151;
    public static final int USER_UNAUTHED = 1155;
    public static final int AUTHCODE_SENT_BEYOND_MAXIMUM = 1156;
    /**
     * NICKNAME_EXISTED (1157) differs from NICKNAME_PRESENT (1025), and ILLEGAL_EMAIL (1008)
     * differs from ILLEGAL_MAIL (5004); similar names never share a value.
     */
    public static final int NICKNAME_EXISTED = 1157;
    public static final int USER_FORBIDDEN = 1158;
    public static final int SESSION_EXPIRED = 1163;
    public static final int DEVICEID_ABSENT = 1167;
    /**
     * At 1186 this is the highest value in the band; the header above keeps the band below 2000.
     */
    public static final int THIRD_BINDED = 1186;

    /**
     * [2000,3000) oauth http bcp400 异常
     */
    public static final int ILLEGAL_RESPONSE_TYPE = 2000;
    /**
     * The authorization band runs from 2000 to 2035 with no gaps.
     */
    public static final int APPID_REQUIRED = 2001;
    public static final int APPKEY_REQUIRED = 2002;
    public static final int ILLEGAL_HTTP_AUTHORIZATION = 2003;
    public static final int ILLEGAL_GRANT_TYPE = 2004;
    public static final int CODE_REQUIRED = 2005;
    public static final int REFRESH_TOKEN_REQUIRED = 2006;
    public static final int ACCESS_TOKEN_REQUIRED = 2007;
    public static final int APPID_ABSENT = 2008;
    public static final int ILLEGAL_APPKEY = 2009;
    public static final int ILLEGAL_REDIRECT_URL = 2010;
    public static final int APP_OFFLINE = 2011;
    public static final int HTTP_POST_REQUIRED = 2012;
    public static final int ILLEGAL_ACCESS_TOKEN = 2013;
    public static final int ACCESS_TOKEN_EXPIRED = 2014;
    public static final int ACCESS_TOKEN_ABOLISHED = 2015;
    public static final int VALIDATE_ACCESS_TOKEN_FAILURE = 2016;
    public static final int GET_APPID_FAILURE = 2017;
    public static final int GET_CODE_FAILURE = 2018;
    public static final int GET_ACCESS_TOKEN_BY_CODE_FAILURE = 2019;
    public static final int CODE_REUSED = 2020;
    public static final int GET_ACCESS_TOKEN_FAILURE = 2021;
    public static final int GET_REFRESH_TOKEN_FAILURE = 2022;
    public static final int GET_APP_SCOPE_FAILURE = 2023;
    public static final int GET_APP_SCOPE_ON_USER_FAILURE = 2024;
    public static final int GET_API_FAILURE = 2025;
    public static final int AUTHORIZE_SCOPE_FAILURE = 2026;
    public static final int AUTHORIZE_EXPIRETIME_FAILURE = 2027;
    public static final int API_UNAUTHORIZED = 2028;
    public static final int UNSUPPORT_REQUEST_METHOD = 2029;
    public static final int USER_DO_NOT_AUTHORIZE= 2030;
    public static final int THIRD_APP_NOT_AUTHORIZE= 2031;
    public static final int OPENID_IS_NULL= 2032;
    public static final int STATE_IS_NULL= 2033;
    public static final int APP_APPLY_PERMISSIONS_REQUIRED= 2034;
    public static final int ILLEGAL_ACCESS_UID= 2035;

    /**
     * http
     */
    public static final int HTTP_FAILURE = 3000;
    /**
     * The transport codes run from 3000 to 3010 with no gaps.
     */
    public static final int HTTP_REQ_FAILURE = 3001;
    public static final int HTTP_RES_FAILURE = 3002;
    public static final int HTTP_RECV_FAILURE = 3003;
    public static final int HTTP_CLIENT_PROTOCOL_FAILURE = 3004;
    public static final int HTTP_IOEXCEPTION = 3005;
    public static final int NETWORK_UNAVAILABLE = 3006;
    public static final int HTTP_HOST_FAILURE = 3007;
    public static final int HTTP_ECONNRESET = 3008;
    public static final int HTTP_CONNECT_FAILURE = 3009;
    public static final int HTTP_TIMEOUT = 3010;
    /**
     * This value skips 3011 to 3099 and is named as an offset rather than as a single failure.
     */
    public static final int HTTP_STATUS_OFFSET = 3100;

    /**
     * This band has no header comment and runs from 4000 to 4019 with no gaps.
     */
    public static final int INPUT_APPID_MISMATCH = 4000;
    public static final int JSON_PARSE_FAILURE = 4001;
    public static final int SERVER_UNINSTALLED = 4002;
    public static final int SERVER_STARTUP_FAILURE = 4003;
    public static final int ILLEGAL_APPID_CONFIGURATION = 4004;
    public static final int RESPONSE_MISMATCH = 4005;
    public static final int RPC_FAILURE = 4006;
    public static final int ZIP_FAILURE = 4007;
    public static final int UNZIP_FAILURE = 4008;
    public static final int USERID_REQUIRED = 4009;
    public static final int GET_LOCAL_LOGININFO_FAILED = 4010;
    public static final int REQ_UNSUPPORTED = 4011;
    public static final int JSON_ENCODING_FAILURE = 4012;
    public static final int INVALID_RESPONSE = 4013;
    public static final int RPC_CONNECT_TIMEOUT = 4014;
    public static final int RPC_NO_RESPONSE = 4015;
    public static final int USER_UNLOGINED = 4016;
    public static final int ILLEGAL_ARGUMENT = 4017;
    public static final int SEND_MESSAGE_FAILURE = 4018;
    public static final int ACTIVATE_NO_REPONSE = 4019;
    /**
     * client
     */
    public static final int ILLEGAL_USERNAME = 5000;
    /**
     * Client-side codes run from 5000 to 5005.
     */
    public static final int ILLEGAL_AUTHCODE = 5001;
    public static final int ILLEGAL_CONFIRM_PASSWORD = 5002;
    public static final int LOCAL_STORAGE_FAILURE = 5003;
    public static final int ILLEGAL_MAIL = 5004;
    public static final int ILLEGAL_SIMINFO = 5005;

    /**
     * 7000 接入uac三方登录错误码
     */
    public static final int ILLEGAL_TTOKEN = 7001;
    /**
     * The third-party band begins at 7001; 7000 itself is not assigned, and values run to 7019.
     */
    public static final int ILLEGAL_TUID = 7002;
    public static final int ILLEGAL_TAPPID = 7003;
    public static final int UID_NOT_BIND = 7004;
    public static final int LOGIN_ACCOUNT_SYSTEM_FAILURE = 7005;
    public static final int GET_TUID_FAILURE = 7006;
    public static final int BIND_ACCOUNT_FAILURE = 7007;
    public static final int OPERATE_SHADOW_ACCOUNT_FAILURE = 7008;
    public static final int UPDATE_BIND_ERROR = 7009;
    public static final int ILLEGALTHIRD_TAPPNAME = 7010;
    public static final int UAC_ALREADY_BINDED = 7011;
    public static final int THIRD_ALREADY_BINDED = 7012;
    public static final int ILLEGALTHIRD_USERINFO = 7013;
    public static final int UNBIND_THIRD_ERROR = 7014;
    public static final int GET_360SHADOW_ERROR = 7015;
    public static final int REFRESH_360TOKEN_ERROR = 7016;
    public static final int NOTIFY_360_ERROR = 7017;
    public static final int TRANLATE_TOKEN_BY_COOKIE_ERROR = 7018;
    public static final int ACCOUNT_NOT_BIND_QIHOO = 7019;// 该UID未绑定qihoo账户


    /**
     * 10001
     */
    public static final int EXTRAACTION_360LOGIN = 10001;
    /**
     * These four codes, 10001 to 10004, are the highest values in the class.
     */
    public static final int EASYACTIVATE_ERROR_MANUALLY = 10002;
    public static final int CHECK360PASSWORD_ERROR = 10003;
    public static final int FINGERVERIFY_ERROR = 10004;
}
