/*
 * Fetches the logged-in user's profile (avatar, nick, gold and award) on a background thread and
 * hands the parsed result to a callback on the calling thread. fetchUserInfo starts the thread,
 * which calls requestUserInfo. That method signs appid, nonce, access token and SDK version into
 * the URL, fetches the reply and decrypts it. UserInfo2.parse then turns the JSON into fields, and
 * a Handler posts the result back. No state is shared between calls.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏盒子用户信息请求
 */
public class UserInfoRequest {
    /**
     * info is null when the reply was empty, not JSON, or lacked data or user while errno was 0.
     */
    public interface UserInfoCallback {
        public void onResult(UserInfo2 info);
    }

    /**
     * Returns false only for a null context. Otherwise it returns true right after starting the
     * thread, before the result exists. The Handler binds to the calling thread's Looper, so
     * onResult runs there.
     */
    public static boolean fetchUserInfo(Context context, final UserInfoCallback infoCallback) {
        if (context == null) {
            return false;
        }
        final Context fContext = context;
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final UserInfo2 result = UserInfo2.parse(requestUserInfo(fContext));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoCallback != null) {
                            infoCallback.onResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }


    /**
     * Returns the decrypted reply, or null when the context is null or the fetch returned null.
     * The same token and SDK version list is given to buildUrl as both parameter lists.
     */
    public static String requestUserInfo(Context context) {
        if (null == context) {
            return null;
        }

        String getUserInfoURL = "https://api.gamebox.360.cn/10/user/profile?";

        List<RequestParams.RequestParam> commonParams = new ArrayList<RequestParams.RequestParam>();
        String appid = DisplayUtil.getAppId(context);
        String nonce = RequestParams.getNonce();
        commonParams.add(new RequestParams.RequestParam("appid", appid));
        commonParams.add(new RequestParams.RequestParam("nonce", nonce));

        List<RequestParams.RequestParam> validParams = new ArrayList<RequestParams.RequestParam>();
        String accessToken = AccountInfo.getAccessToken();
        validParams.add(new RequestParams.RequestParam("access_token", accessToken));
        String sdkver = RequestParams.getSdkVersion();
        validParams.add(new RequestParams.RequestParam("sdkver", sdkver));

        String desKey = RequestParams.getDesKey();
        String url = RequestParams.buildUrl(getUserInfoURL, commonParams, validParams, validParams, desKey);
        SupportLogger.info("UserInfoRequest", "getUserInfoFromServer url built");
        SupportLogger.info("UserInfoRequest", "appid=", appid);
        SupportLogger.info("UserInfoRequest", "nonce=", nonce);

        String server_ret = HttpServerAgent.fetchResult(context, url, desKey);
        // Decryption is skipped for a null reply, so null reaches parse, which returns null.
        if (server_ret != null) {
            server_ret = RequestParams.decrypt(server_ret, desKey);
            SupportLogger.info("UserInfoRequest", "getUserInfoFromServer ret = ", server_ret);
        }

        return server_ret;
    }

    public static class UserInfo2 {
        /**
         * Stays -1 when the reply has no errno. parse also sets it to 4001 when the user object is
         * empty.
         */
        public int errno = -1;
        public String avatar;
        public String nick;
        public String gold;
        public String award;

        public static UserInfo2 parse(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            // {"errno":0,"data":{"user":{"avatar":"","nick":"","gold":"","award":""}}}
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                UserInfo2 result = new UserInfo2();
                result.errno = jsonObject.optInt("errno", -1);
                // Only a zero errno leads to reading data.user. Any other code is returned as is,
                // with all strings null.
                if (result.errno == 0) {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    jsonObject2 = jsonObject2.getJSONObject("user");
                    // An empty user object means the login is no longer valid
                    if (jsonObject2.length() == 0) {
                        result.errno = 4001;
                    } else {
                        // Missing keys become empty strings, and gold and award are kept as the
                        // server's text rather than numbers.
                        result.avatar = jsonObject2.optString("avatar", "");
                        result.nick = jsonObject2.optString("nick", "");
                        result.gold = jsonObject2.optString("gold", "");
                        result.award = jsonObject2.optString("award", "");
                    }
                }
                return result;
            } catch (Throwable th) {
                SupportLogger.error("UserInfoRequest", "parse error", th.getLocalizedMessage());
            }
            return null;
        }
    }
}
