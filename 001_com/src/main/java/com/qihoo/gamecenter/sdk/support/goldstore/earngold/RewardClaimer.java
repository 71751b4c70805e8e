/*
 * Submits a finished task to the server to claim its reward. submitTaskAsync runs submitTaskSync
 * on a new thread, parses the decrypted reply into a ClaimResult and posts it to a Handler bound
 * to the calling thread. There the callback runs, and when errno is 0 with a non-empty award,
 * TaskSubmitNotifier.onAwardClaimed is called. submitTaskSync puts the app id and a nonce in the
 * URL, and the access token, task id and SDK version in the body. A fresh key is generated for
 * each request and is also used to decrypt the response.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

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

public class RewardClaimer {

    /**
     * Returns false without starting anything when the context is null or the task id is empty;
     * true only means the request was started. Must be called on a thread with a Looper because of
     * the Handler.
     */
    public static boolean submitTaskAsync(final Context context, final String taskId, final ClaimCallback callback) {
        if (null == context || TextUtils.isEmpty(taskId)) {
            return false;
        }
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = RewardClaimer.submitTaskSync(context, taskId);
                final ClaimResult result = ClaimResult.parse(res);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may be null; the award notification below still runs.
                        if (null != callback) {
                            callback.onSubmitResult(result);
                        }
                        // The result is null when the reply was empty or failed to parse, and the
                        // notification is then skipped.
                        if (null != result && result.errno == 0 && !TextUtils.isEmpty(result.award)) {
                            TaskSubmitNotifier.onAwardClaimed(context);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * Returns null when the context is null or the fetch returned null; otherwise returns the
     * decrypted response body.
     */
    public static String submitTaskSync(Context context, String taskId) {
        if (null == context) {
            return null;
        }
        String baseUrl = "http://api.gamebox.example/10/ucenter/event?";
        List<RequestParams.RequestParam> urlParams = new ArrayList<RequestParams.RequestParam>();
        String appid = DisplayUtil.getAppId(context);
        String nonce = RequestParams.generateNonce();
        RequestParams.RequestParam appParam = new RequestParams.RequestParam("appid", appid);
        urlParams.add(appParam);
        RequestParams.RequestParam nonceParam = new RequestParams.RequestParam("nonce", nonce);
        urlParams.add(nonceParam);

        List<RequestParams.RequestParam> bodyParams = new ArrayList<RequestParams.RequestParam>();
        String accessToken = AccountInfo.getAccessToken();
        RequestParams.RequestParam tokenParam = new RequestParams.RequestParam("access_token", accessToken);
        bodyParams.add(tokenParam);
        RequestParams.RequestParam taskidParam = new RequestParams.RequestParam("taskid", taskId);
        bodyParams.add(taskidParam);
        String sdkVersion = RequestParams.getSdkVersion();
        RequestParams.RequestParam sdkVersionParam = new RequestParams.RequestParam("sdkver", sdkVersion);
        bodyParams.add(sdkVersionParam);

        // The same key goes to the URL builder, the fetch and decryptResponse, so the reply is
        // decrypted with the key it was requested with.
        String deskey = RequestParams.generateDesKey();
        String requestUrl = RequestParams.buildRequestUrl(baseUrl, urlParams, bodyParams, bodyParams, deskey);
        SupportLogger.info("TaskSubmitRequest", "taskSubmitFromServer url = ", requestUrl);
        String resJo = HttpServerAgent.fetchResult(context, requestUrl, deskey);
        if (null != resJo) {
            resJo = RequestParams.decryptResponse(resJo, deskey);
            SupportLogger.info("TaskSubmitRequest", "taskSubmitFromServer server ret = ", resJo);
        }

        return resJo;
    }

    public interface ClaimCallback {
        public void onSubmitResult(ClaimResult result);
    }

    /**
     * errno starts at -1, so an object built without a server value reads as a failure.
     */
    public static class ClaimResult {

        public int errno = -1;
        public String award = null;

        /**
         * Returns null on empty input or on any parse error, including errno 0 with no data
         * object. award stays null when errno isn't 0, and is an empty string when data has no
         * award.
         */
        public static ClaimResult parse(String dataStr) {
            ClaimResult userInfos = null;
            try {
                if (!TextUtils.isEmpty(dataStr)) {
                    JSONObject jobject = new JSONObject(dataStr);

                    userInfos = new ClaimResult();
                    userInfos.errno = jobject.optInt("errno", -1);
                    if (userInfos.errno == 0) {
                        userInfos.award = jobject.getJSONObject("data").optString("award", "");
                    }
                }
            } catch (Throwable e1) {
                SupportLogger.error("TaskSubmitRequest", "IntegralUtils UserInfos parse error", e1.getLocalizedMessage());
                userInfos = null;
            }
            return userInfos;
        }
    }

}
