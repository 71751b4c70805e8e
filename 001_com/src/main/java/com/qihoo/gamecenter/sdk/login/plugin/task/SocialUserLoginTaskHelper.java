/*
 * Builds, signs and sends the social user login request, then adjusts the parsed response. When no
 * access token is given, version, device, channel, login type and client id are sent; otherwise
 * only the token is sent. Share-channel fields, timing stats and SDK version may be added. A
 * per-package flag file in the cache folder keeps share fields from being sent again outside debug
 * mode once the server reports they were applied. An HTTP status starting with "5" gives a
 * synthesized errno -1 response instead of a parsed one.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.SdCardUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocialUserLoginTaskHelper {
    private static final String TAG = "SocialUserLoginTaskHelper";

    /**
     * Exact-match list, consulted only when AccountInfo reports debug mode.
     */
    private static final String[] DEBUG_TEST_ACCOUNTS = new String[]{"demotest002",
            "demotest003", "demotest004", "demotest005", "demotest006",
            "demotest007", "demotest008", "demotest009", "demotest010"};

    /**
     * Null or empty input gives false; the match is case-sensitive through equals.
     */
    private static boolean isDebugTestAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        } else {
            for (String testAccount : DEBUG_TEST_ACCOUNTS) {
                if (testAccount.equals(account)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static HttpResponse2 socialUserLogin(Context context,
                                                Intent requestIntent, String accessToken, String userName) {
        String LOGIN_BASE_URL = "https://relation.example/11/user/login?";
        // appid and nonce go into this separate list, and everything else goes into params; both
        // are handed to buildUrl.
        List encodeParams = new ArrayList();

        String appId = DisplayUtil.getAppId(context);
        String nonce = RequestParams.generateNonce();
        encodeParams.add(new RequestParams.RequestParam("appid", appId));
        encodeParams.add(new RequestParams.RequestParam("nonce", nonce));
        List params = new ArrayList();

        String channel = DisplayUtil.getChannel(context);

        // The value returned by IntentExtras.getImei is encoded once and reused as both mid and
        // device_identity.
        String password = IntentExtras.getImei(context, null);

        String identity = PasswordEncoder.encode(password);

        String loginType;
        // An empty or null token sends the full identity set; a non-empty one sends access_token
        // alone.
        if (TextUtils.isEmpty(accessToken)) {
            Logger.log(TAG, "fetch new access token!");

            String version = "Qhopensdk-".concat(RequestParams.getVersion());
            loginType = requestIntent.getStringExtra("login_type");
            String clientId = appId;
            Logger.log(TAG, "ver = ", version);
            Logger.log(TAG, "mid = ", identity);
            Logger.log(TAG, "channel = ", channel);
            Logger.log(TAG, "login_type = ", loginType);
            Logger.log(TAG, "client_id = ", clientId);

            params.add(new RequestParams.RequestParam("version", version));
            params.add(new RequestParams.RequestParam("mid", identity));
            params.add(new RequestParams.RequestParam("DChannel", channel));
            params.add(new RequestParams.RequestParam("oauth2_login_type",
                    loginType));

            params.add(new RequestParams.RequestParam("client_id", clientId));
        } else {
            Logger.log(TAG, "use local access_token");
            params.add(new RequestParams.RequestParam("access_token",
                    accessToken));
        }

        boolean addShareFromParams = false;
        String f = null;
        // In debug mode, share fields are sent only for a listed account, with a fixed channel
        // value, and the flag file is not checked.
        if (AccountInfo.isDebugMode()) {
            Logger.log(TAG, "in debug mode, account: ", userName);
            if (!TextUtils.isEmpty(userName) && isDebugTestAccount(userName)) {
                Logger.log(TAG, "debug test account login");
                addShareFromParams = true;
                f = "qch_np_iv_0jpmwqd";

                Logger.log(TAG, "debug add share from params: f = ", f,
                        " identity = ", identity);
                params.add(new RequestParams.RequestParam("shareapp_from", f));
                params.add(new RequestParams.RequestParam("device_identity",
                        identity));

            }
        } else {
            f = AppInfo.getChannelFromApk(context);
            Logger.log(TAG, "get share from: ", f);
            // Outside debug mode, share fields need a non-empty APK channel that passes
            // isShareChannelPending, meaning it has the share prefix and no flag file exists yet.
            if ((!TextUtils.isEmpty(f)) && (isShareChannelPending(context, f))) {
                addShareFromParams = true;
                Logger.log(TAG, "add share from params: f = ", f,
                        " identity = ", identity);
                params.add(new RequestParams.RequestParam("shareapp_from", f));
                params.add(new RequestParams.RequestParam("device_identity",
                        identity));
            } else {
                Logger.log(TAG, "did not add share from params");
            }

        }

        long logincost = StatReporter.getLoginTimeCost(context);
        long regcost = StatReporter.getRegisterTimeCost(context);
        String regtype = StatReporter.getRegisterType(context);
        Logger.log(TAG, "logincost = ", Long.valueOf(logincost));
        Logger.log(TAG, "regcost = ", Long.valueOf(regcost));
        Logger.log(TAG, "regtype = ", regtype);

        // Only positive timings are sent; regcost also needs a non-empty regtype, and regtype is
        // sent with it.
        if (logincost > 0L) {
            params.add(new RequestParams.RequestParam("logincost", String
                    .valueOf(logincost)));
        }
        if ((regcost > 0L) && (!TextUtils.isEmpty(regtype))) {
            params.add(new RequestParams.RequestParam("regcost", String
                    .valueOf(regcost)));
            params.add(new RequestParams.RequestParam("regtype", regtype));
        }
        String version = RequestParams.getSdkVersion();
        params.add(new RequestParams.RequestParam("sdkver", version));

        String desKey = RequestParams.getDesKey();

        String url = RequestParams.buildUrl(LOGIN_BASE_URL, encodeParams,
                params, params, desKey);
        Logger.log(TAG, "appid=", appId);
        Logger.log(TAG, "nonce=", nonce);
        Logger.log(TAG, "sdkver = ", version);
        Logger.log(TAG, "url=", url);

        // res[0] receives the response body, res[1] the HTTP status code
        String res[] = new String[2];
        // res is filled in place: res[0] gets the body and res[1] the status code.
        HttpServerAgent.fetchResultWithHeaders(context, url, desKey, res);

        HttpResponse2 resp = null;
        // The body is parsed when the status is empty or does not start with "5". For example,
        // "200" and "404" are parsed, while "503" takes the synthesized branch.
        if ((TextUtils.isEmpty(res[1])) || (!res[1].startsWith("5"))) {
            String result = res[0];
            Logger.log(TAG, "server ret =", result);

            resp = RequestParams.parseResponse(TAG, context, result, desKey,
                    url);

            // A negative errno, including a missing one (default -1), sets json to null. The
            // caller then sees no JSON, and the share and server_code steps below are skipped.
            if ((resp != null) && (resp.json != null)
                    && (resp.json.optInt("errno", -1) < 0)) {
                resp.json = null;
            }

        } else {
            resp = new HttpResponse2();
            try {
                resp.json = new JSONObject();
                // errno is stored as the string "-1". The synthesized json is not nulled, so the
                // caller receives it with errmsg and server_code.
                resp.json.put("errno", "-1");
                resp.json.put("errmsg",
                        "server inner error! http code: " + res[1]);
                resp.jsonString = resp.json.toString();
                resp.text = resp.jsonString;
            } catch (Throwable t) {
                Logger.error(TAG, "gen temp user login error : ", t);
            }

        }

        if ((resp != null) && (null != resp.json)) {
            // The share result is read only when share fields were sent and errno is 0. A missing
            // "data" object throws, which is caught and logged.
            if ((addShareFromParams) && (resp.json.optInt("errno", -1) == 0)) {
                try {
                    JSONObject data = resp.json.getJSONObject("data");

                    int appShareRes = data.optInt("shareapp_result", 0);
                    Logger.log(TAG, "share app res :", Integer.valueOf(appShareRes));

                    // Any non-zero shareapp_result creates the flag file, so later non-debug
                    // logins stop sending share fields.
                    if (appShareRes != 0) {
                        markShareSent(context, f);
                    }

                } catch (Throwable t) {
                    Logger.error(TAG, "parse share res error", t);
                    t.printStackTrace();
                }
            }
            try {
                // Added to every response that still has JSON, the synthesized 5xx one included; a
                // failure here is ignored.
                resp.json.put("server_code", "c");
            } catch (Throwable t) {
            }

        }

        return resp;
    }

    /**
     * Returns true only for a channel with the share prefix whose flag-file path can be resolved
     * and whose file does not exist yet.
     */
    private static boolean isShareChannelPending(Context context, String channel) {
        if (!channel.startsWith("qch_np_iv_")) {
            Logger.log(TAG, "channel: ", channel, " is not a share channel return!");
            return false;
        }

        String flgfilePath = getShareFlagFilePath(context);
        if (TextUtils.isEmpty(flgfilePath))
            return false;
        File file = new File(flgfilePath);

        return !file.exists();
    }

    /**
     * Repeats the prefix check, so channels without the prefix never create a flag file. An
     * existing file is left as it is.
     */
    private static void markShareSent(Context context, String channel) {
        Logger.log(TAG, "set inviter param sended");

        if (!channel.startsWith("qch_np_iv_")) {
            Logger.log(TAG, "channel: ", channel, " is not a share channel return!");
            return;
        }

        Logger.log(TAG, "set share from sended flg!");
        String flgfilePath = getShareFlagFilePath(context);
        if (TextUtils.isEmpty(flgfilePath))
            return;
        try {
            File file = new File(flgfilePath);
            if (!file.exists())
                file.createNewFile();
        } catch (Throwable t) {
            Logger.error(TAG, "set inviter params flg error!", t);
        }
    }

    /**
     * Returns cacheFolder/iv/<package name> and creates the iv directory when it is missing or is
     * not a directory. An empty cache folder, or any thrown error, gives null, which turns off
     * both the share fields and the flag file.
     */
    private static String getShareFlagFilePath(Context context) {
        try {
            String dir = SdCardUtils.getCacheFolder(context);
            if (TextUtils.isEmpty(dir)) {
                return null;
            }
            // Holds the package name first and is then overwritten with the full flag-file path.
            String path = context.getPackageName();
            dir += File.separator + "iv";

            File ivDir = new File(dir);
            if ((!ivDir.exists()) || (!ivDir.isDirectory())) {
                ivDir.deleteOnExit();
                ivDir.mkdirs();
            }

            path = dir + File.separator + path;
            Logger.log(TAG, "iv path: ", path);
            return path;
        } catch (Throwable t) {
            Logger.error(TAG, "get flg file path error!", t);
        }

        return null;
    }
}
