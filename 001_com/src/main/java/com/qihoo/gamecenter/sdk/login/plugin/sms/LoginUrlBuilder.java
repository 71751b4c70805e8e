/*
 * Builds signed request URLs and query strings for account operations and maps server error codes
 * to display text. The operations are password login, token login, sending an SMS code, SMS
 * registration, password reset and recovery, user-info lookup, OAuth authorization and the
 * password-recovery page. Most builders fill a HashMap of request parameters that includes a
 * method name, then hand it to RequestSigner with an app id. buildAuthUrl and buildFindPwdUrl
 * instead join a fixed base address with query fields. buildLoginUrl is the dispatcher: it picks
 * one builder from the login method held by LoginParams. The class has no fields, and every method
 * is static and independent of call order.
 */
package com.qihoo.gamecenter.sdk.login.plugin.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.S;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginUrlBuilder {
	
    /**
     * Dispatches on the login method. Method 2 builds a password login through the intent path, 3
     * a token login, and 5 an SMS-code registration. Any other value leaves the result null, which
     * is logged as empty and returned.
     */
    public static String buildLoginUrl(Context ctx, LoginParams paramsWrapper, Intent intent) {
        String result = null;
        int loginMethod = paramsWrapper.getLoginMethod();
        Logger.debug("LoginUtils", new Object[] { "loigin method" + loginMethod });
        switch (loginMethod) {
        case 2:
            result = buildLoginUrlFromIntent(ctx, paramsWrapper, intent);
            break;
        case 3:
            result = buildLoginByTokenUrl(ctx, paramsWrapper, intent);
            break;
        case 5:
            // registration with the SMS code held by the login params
            result = buildRegisterWithSmsCodeUrl(ctx, paramsWrapper.getUserName(), paramsWrapper.getSmsCode());
            break;
        }
        // A null from any branch lands here as empty, including a builder that returned null for
        // missing credentials.
        if (TextUtils.isEmpty(result))
            Logger.debug("LoginUtils", new Object[] { "login url is empty!" });
        else {
            Logger.debug("LoginUtils", "login url built");
        }
        return result;
    }
    
    /**
     * Reads the login extra from the intent and passes it with the params to buildCookieUrl, which
     * returns null when the params hold no password.
     */
    public static String buildLoginUrlFromIntent(Context ctx, LoginParams paramsWrapper, Intent intent) {
        String password = IntentExtras.getLoginExtra(intent);
        return buildCookieUrl(ctx, paramsWrapper, password);
    }
    
    /**
     * Returns null if the params are missing or carry an empty password. Otherwise it signs a
     * UserIntf.login request with the username and password held by the params.
     */
    public static String buildCookieUrl(Context ctx, LoginParams paramsWrapper, String pwd) {
        if ((paramsWrapper == null) || TextUtils.isEmpty(paramsWrapper.getPassword()))
            return null;

        Map params = new HashMap();
        params.put("method", "UserIntf.login");
        params.put("username", paramsWrapper.getUserName());
        params.put("password", paramsWrapper.getPassword());
        params.put("des", "0");
        // is_keep_alive is sent only when keep-alive is set; otherwise the key is absent rather
        // than "0".
        if (paramsWrapper.isKeepAlive()) {
            params.put("is_keep_alive", "1");
        }

        // The sc/uc pair is added only when both are non-empty, so a half-filled pair is dropped
        // whole. For example, sc "a" with uc "" adds neither.
        if ((!TextUtils.isEmpty(paramsWrapper.getSc()))
                && (!TextUtils.isEmpty(paramsWrapper.getUc()))) {
            params.put("sc", paramsWrapper.getSc());
            params.put("uc", paramsWrapper.getUc());
        }

        // Logs only the key set, so parameter values such as the password are not written to the
        // log here.
        Logger.debug("LoginUtils", "getCookieUrl params = ", params.keySet());
        // Signing uses the app id that DisplayUtil reads from the context.
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", "getCookieUrl url built");
        return url;
    }
    
    /**
     * Concatenates an OAuth2 authorize query from the app key, channel and device id read through
     * IntentExtras, plus fixed response type, scope, redirect, state and display values. Values
     * are appended as given, except the device id, which goes through PasswordEncoder first.
     */
    public static String buildAuthUrl(Context ctx, LoginParams paramsWrapper,
            Intent intent) {
        String appKey = IntentExtras.getAppKey(ctx, intent);
        String dChannel = IntentExtras.getAppChannel(ctx, intent);
        String mid = IntentExtras.getImei(ctx, intent);
        String responseType = "token";
        String scope = "basic";
        String redirect = "oob";
        String state = "test_state111";
        // The version field joins a fixed prefix with the SDK version from RequestParams.
        String version = "Qhopensdk-".concat(RequestParams.getSdkVersion());
        String display = "mobile.cli_v1";
        StringBuilder sb = new StringBuilder(
                "https://openapi.360.cn/oauth2/authorize.json?client_id=");
        sb.append(appKey);
        sb.append("&response_type=").append(responseType);
        sb.append("&redirect_uri=").append(redirect);
        sb.append("&state=").append(state);
        sb.append("&scope=").append(scope);
        sb.append("&version=" + version);
        sb.append("&mid=" + PasswordEncoder.encode(mid));
        sb.append("&DChannel=" + dChannel);
        sb.append("&display=" + display);
        // The login type comes from a static getter on LoginParams, not from the params object
        // passed in.
        sb.append("&oauth2_login_type=" + LoginParams.getOauth2LoginType());

        String authUrl = sb.toString();
        Logger.debug("LoginUtils", "auth url: ", authUrl);
        return authUrl;
    }
    
    /**
     * Returns null for a null account. Otherwise it signs a CommonAccount.sendSmsCode request with
     * the client IP sent as the condition parameter.
     */
    public static String buildSendSmsCodeUrl(Context ctx, String account,
            String clientIp, String kvParams) {
        if (null == account)
            return null;
        Map params = new HashMap();
        params.put("method", "CommonAccount.sendSmsCode");
        params.put("account", account);
        params.put("condition", clientIp);
        params.put("des", "0");

        // Unlike the login builders, this logs the whole map and the final URL.
        Logger.debug("LoginUtils", new Object[] { "getSendSmsCodeUrl params = "
                + params });
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", "getSendSmsCodeUrl url = ", url);
        return url;
    }
    
    /**
     * Returns null when the params are missing or hold an empty token. The account sent is the
     * user name from the params.
     */
    public static String buildLoginByTokenUrl(Context ctx,
            LoginParams paramsWrapper, Intent intent) {
        IntentExtras.getLoginExtra(intent);

        if ((paramsWrapper == null) || TextUtils.isEmpty(paramsWrapper.getQToken()))
            return null;
        Map params = new HashMap();
        params.put("method", "CommonAccount.mobileLoginByToken");
        params.put("account", paramsWrapper.getUserName());
        params.put("token", paramsWrapper.getQToken());
        params.put("des", "0");

        Logger.debug("LoginUtils", new Object[] { "getLoginByTockenUrl params = "
                + params.keySet() });
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", "getLoginByTockenUrl url built");
        return url;
    }
    
    /**
     * Signs a mobileResetPassByToken request from the given account, token and new password. There
     * are no null checks, so null arguments go straight into the map.
     */
    public static String buildResetPwdByTokenUrl(Context ctx, String account,
            String token, String newPwd, String captchaParams) {
        Map params = new HashMap();
        params.put("method", "CommonAccount.mobileResetPassByToken");
        params.put("account", account);
        params.put("token", token);
        params.put("password", newPwd);
        params.put("des", "0");
        Logger.debug("LoginUtils", new Object[] { "getResetPwdByTokenUrl params = "
                + params.keySet() });
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", "getResetPwdByTokenUrl url built");
        return url;
    }
    
    /**
     * Signs a findAccountPwd request with type "2" plus the SMS code and new password. The
     * arguments go into the map unchecked.
     */
    public static String buildSetNewPwdBySmsCodeUrl(Context ctx,
            String account, String smsCode, String newPwd, String captParams) {
        Map params = new HashMap();
        params.put("method", "CommonAccount.findAccountPwd");
        params.put("account", account);
        params.put("type", "2");
        params.put("smscode", smsCode);
        params.put("newpwd", newPwd);
        params.put("des", "0");

        Logger.debug("LoginUtils", new Object[] { "getSetNewPwdBySmsCode params = "
                + params.keySet() });
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", new Object[] { "getSetNewPwdBySmsCode url built" });
        return url;
    }

    /**
     * Signs a getUserInfo request whose map holds only the method name and the des flag.
     */
    public static String buildAutoLoginUrl(Context ctx, String openId) {
        Map params = new HashMap();
        params.put("method", "CommonAccount.getUserInfo");
        params.put("des", "0");

        Logger.debug("LoginUtils", new Object[] { "getAutoLoginByQTUrl params = "
                + params });
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", new Object[] { "getAutoLoginByQTUrl url = "
                + url });
        return url;
    }
    
    /**
     * Signs a CommonAccount.register request for the account and SMS code, with fixed flags for a
     * random password and the returned fields. It also sends the device id passed through
     * PasswordEncoder. buildLoginUrl uses this builder for method 5.
     */
    public static String buildRegisterWithSmsCodeUrl(Context ctx,
            String account, String smsCode) {
        Map params = new HashMap();
        params.put("account", account);
        params.put("type", "2");
        params.put("is_rand_pass", "1");
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        params.put("mid", PasswordEncoder.encode(RequestParams.getDeviceId(ctx)));
        params.put("smscode", smsCode);
        params.put("login_exist_acc", "1");
        params.put("method", "CommonAccount.register");
        Logger.debug("LoginUtils", new Object[] {
                "getRegisterWithSmsCodeUrl params = " + params });
        String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
        Logger.debug("LoginUtils", new Object[] { "getRegisterWithSmsCodeUrl url = "
                + url });
        return url;
    }

    /**
     * Upper-cases the account with the default locale and checks for a fixed prefix, so the prefix
     * matches in any letter case. A null account throws NullPointerException.
     */
    public static boolean isAccountU360(Context mContext, String account) {
        String tmp = account.toUpperCase(Locale.getDefault());
        if (tmp.startsWith("360U"))
            return true;
        return false;
    }
    
    /**
     * Returns only the signed parameter string from RequestSigner.buildParams for the given app
     * id, not a full URL like the other builders. The password is put into the map as passed.
     */
    public static String buildLoginUrlWithCaptcha(String username,
            String upperCaseMd5Password, String fields, boolean ignoreCaptcha,
            String sc, String uc, int appid) {
    	Logger.debug("LoginUtils", new Object[]{"username="+username});
        Logger.debug("LoginUtils", new Object[]{"fields="+fields});
        Logger.debug("LoginUtils", new Object[]{"ignoreCaptcha="+ignoreCaptcha});
        Logger.debug("LoginUtils", new Object[]{"sc="+sc});
        Logger.debug("LoginUtils", new Object[]{"uc="+uc});
        Logger.debug("LoginUtils", new Object[]{"appId="+appid});
        
        Map params = new HashMap();
        params.put("method", "UserIntf.login");
        params.put("des", "0");

        // When ignoreCaptcha is true, ignore_captcha is "1" and sc/uc are never sent. Otherwise
        // "0" is sent, and the sc/uc pair is added only when both are non-empty.
        if (ignoreCaptcha) {
            params.put("ignore_captcha", "1");
        } else {
            params.put("ignore_captcha", "0");
            if ((!TextUtils.isEmpty(sc)) && (!TextUtils.isEmpty(uc))) {
                params.put("sc", sc);
                params.put("uc", uc);
            }
        }
        // Keep-alive is always requested here, whereas buildCookieUrl adds it only when the params
        // ask for it.
        params.put("is_keep_alive", "1");
        params.put("username", username);
        params.put("password", upperCaseMd5Password);
        // fields is omitted when it is null or empty.
        if (!TextUtils.isEmpty(fields)) {
            params.put("fields", fields);
        }
        return RequestSigner.buildParams(params, appid);
    }
    
    /**
     * Builds the password-recovery page address with the source taken from RequestSigner. The
     * account is URI-encoded and appended only when non-empty; for example, "a b" becomes
     * account=a%20b.
     */
    public static String buildFindPwdUrl(Context context, String account) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://i.360.cn/findpwdwap");
        sb.append("?");
        sb.append("src=").append(RequestSigner.getSource(context));
        if (!TextUtils.isEmpty(account)) {
            sb.append("&account=").append(Uri.encode(account));
        }
        String url = sb.toString();
        Logger.debug("LoginUtils", "find pwd url: ", url);
        return url;
    }
    
    /**
     * Maps server error codes to localized strings, and several codes share one message: 5007,
     * 5009 and 4010206 all give the name-or-password error. For codes not listed, the server's
     * message is used if non-empty; otherwise the name-or-password error is the fallback.
     */
    public static String getLoginErrorMessage(int errCode, String errMsg) {
        Logger.debug("LoginUtils", "getLoginErrMsg Entry err = ", Integer.valueOf(errCode), " org msg = ", errMsg);
        String msg = null;
        if (errCode == 5006) {
            msg = StringRes.getString(S.pay_login_name_can_not_be_empty);
        } else if (errCode == 5007) {
            msg = StringRes.getString(S.pay_login_name_or_pwd_error);
        } else if (errCode == 5008) {
            msg = StringRes.getString(S.pay_login_account_invalid);
        } else if (errCode == 5009) {
            msg = StringRes.getString(S.pay_login_name_or_pwd_error);
        } else if (errCode == 5010) {
            msg = StringRes.getString(S.pay_security_code_hint_tip);
        } else if (errCode == 5011) {
            msg = StringRes.getString(S.pay_security_code_error);
        } else if (errCode == 5012) {
            msg = StringRes.getString(S.pay_login_fail);
        } else if (errCode == 5025) {
            msg = StringRes.getString(S.pay_login_too_times);
        } else if (errCode == 5099) {
            msg = StringRes.getString(S.pay_login_fail);
        } else if (errCode == 99101) {
            msg = StringRes.getString(S.pay_login_fail);
        } else if (errCode == 99102) {
            msg = StringRes.getString(S.pay_login_fail);
        } else if (errCode == 4010206) {
            msg = StringRes.getString(S.pay_login_name_or_pwd_error);
        } else if (errCode == 4010207) {
            msg = StringRes.getString(S.pay_login_expiry);
        } else if (errCode == 1020400) {
            // For this code the server's own message wins when present, and the resource string is
            // only the fallback.
            if (!TextUtils.isEmpty(errMsg)) {
                msg = errMsg;
            } else {
                msg = StringRes.getString(S.serverret_autch_wronge_toomuch_times);
            }
        } else if (errCode == -1) {
            msg = StringRes.getString(S.pay_login_fail);
        } else if (errCode == 221) {
            msg = StringRes.getString(S.serverret_account_disabled);
        } else if (errCode == 222) {
            msg = StringRes.getString(S.serverret_account_invalid);
        } else if (errCode == 1030) {
            msg = StringRes.getString(S.serverret_phonenum_empty);
        } else if (errCode == 1034) {
            msg = StringRes.getString(S.serverret_phone_length);
        } else if ((errCode == 105000) || (errCode == 105001)) {
            msg = StringRes.getString(S.serverret_login_failed);
        } else if (!TextUtils.isEmpty(errMsg)) {
            msg = errMsg;
        } else {
            msg = StringRes.getString(S.pay_login_name_or_pwd_error);
        }
        return msg;
    }
}
