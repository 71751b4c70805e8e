/*
 * Reads login request parameters from an Intent's extras. The four string getters try the extra
 * first, then a value from the app or device helpers, and finally the literal "default", so they
 * never return null or empty. The other helpers return the raw extra, or null when there is no
 * intent, and a request tag built from two numeric extras.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class IntentExtras {

    /**
     * Tries the "app_key" extra, then DisplayUtil.getAppKey, then "default". TextUtils.isEmpty
     * treats an empty extra like a missing one, so "" also falls through to the next source.
     */
    public static String getAppKey(Context context, Intent intent) {
        String appKey = null;
        if (intent != null) {
            appKey = intent.getStringExtra("app_key");
        }

        if (TextUtils.isEmpty(appKey)) {
            appKey = DisplayUtil.getAppKey(context);
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = "default";
        }

        return appKey;
    }

    public static String getInsdkVersion(Intent intent) {
        String insdkVersion = null;
        if (intent != null) {
            insdkVersion = intent.getStringExtra("insdk_version");
        }

        if (TextUtils.isEmpty(insdkVersion)) {
            insdkVersion = AppInfo.getInsdkVersion();
        }

        if (TextUtils.isEmpty(insdkVersion)) {
            insdkVersion = "default";
        }

        return insdkVersion;
    }

    public static String getAppChannel(Context context, Intent intent) {
        String appChannel = null;
        if (intent != null) {
            appChannel = intent.getStringExtra("app_channel");
        }

        if (TextUtils.isEmpty(appChannel)) {
            appChannel = DisplayUtil.getChannel(context);
        }
        if (TextUtils.isEmpty(appChannel)) {
            appChannel = "default";
        }

        return appChannel;
    }

    public static String getImei(Context context, Intent intent) {
        String imei = null;
        if (intent != null) {
            imei = intent.getStringExtra("app_imei");
        }

        // Only this getter checks the context. With a null context and no extra it skips the
        // device lookup and returns "default".
        if (TextUtils.isEmpty(imei) && context != null) {
            imei = AppInfo.getImei(context);
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "default";
        }

        return imei;
    }

    /**
     * Names the request in the log: its function code and the caller's callback id.
     */
    public static String getRequestTag(Intent intent) {
        if (intent == null) {
            return "default";
        }
        // Missing extras read as 0, so a non-null intent without them yields "0_0". For example,
        // function code 3 with callback id 42 yields "3_42".
        return intent.getIntExtra("function_code", 0) + "_" + intent.getLongExtra("callback_id", 0L);
    }

    /**
     * The login password the caller gave ("login_pwd"); null when none was given.
     */
    public static String getLoginExtra(Intent intent) {
        return intent == null ? null : intent.getStringExtra("login_pwd");
    }

    /**
     * Where the caller came from ("from"), as the account requests may report it; null when not
     * given.
     */
    public static String getFrom(Intent intent) {
        return intent == null ? null : intent.getStringExtra("from");
    }

}
