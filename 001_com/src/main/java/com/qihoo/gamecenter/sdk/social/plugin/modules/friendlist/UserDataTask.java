/*
 * Fetches a user's profile for the uid and src held by a UserInfoRequest and passes the response
 * text to an IDispatcherCallback. On a background thread, doInBackground runs buildRequest through
 * RankDataLoader.load; buildRequest signs the request, sends it and decrypts the reply with the
 * same per-request key. onPostExecute then checks that the text is JSON with an errno, replaces
 * anything else with an error result and calls the callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class UserDataTask extends AsyncTask<Void, Void, String> {

    final Context context;
    final Intent intent;
    final IDispatcherCallback callback;
    private int attempts = 0;

    /**
     * Supplies uid and src, which are read each time buildRequest runs.
     */
    final UserInfoRequest outer;

    UserDataTask(UserInfoRequest request, Context context, Intent intent, IDispatcherCallback callback) {
        this.outer = request;
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    private static final String TAG = "Plugin.Profile.GetUserDataTask";

    protected String fetchInBackground(Void... params) {
        // The request is built only when RankDataLoader.load calls provide, not here.
        RankDataLoader.ParamsProvider<String> provider = new RankDataLoader.ParamsProvider<String>() {
            @Override
            public String provide() {
                return buildRequest();
            }
        };
        String result = RankDataLoader.load(this.context,
                provider);
        return result;
    }

    private String buildRequest() {
        // An empty uid returns an error result with code 400 without any network call.
        if (TextUtils.isEmpty(this.outer.uid)) {
            String result = FriendsUtils.buildErrorResult(400,
                    "sdk params invalid");

            return result;
        }

        String appkey = RequestArgs.getAppKey(this.context,
                this.intent);
        String url = "https://api.service.example/10/user/getprofile?";

        // nonce and appid go in this list; uid, src and sdkver go in the other, with uid and src
        // URL-encoded before signing.
        List apiParams = new ArrayList();

        apiParams.add(new RequestParams.RequestParam("nonce", FriendsUtils
                .generateNonce()));

        apiParams.add(new RequestParams.RequestParam("appid", appkey));

        List params = new ArrayList();

        params.add(new RequestParams.RequestParam("uid", EncryptUtil.urlEncode(this.outer.uid)));

        params.add(new RequestParams.RequestParam("src", EncryptUtil.urlEncode(this.outer.src)));

        String version = RequestParams.getSdkVersion();

        params.add(new RequestParams.RequestParam("sdkver", version));

        // A new key is made for each request; fetchResult and decryptResponse must get the same
        // value, because the reply is decrypted with it.
        String signkey = FriendsUtils.generateDesKey();

        String requestURL = FriendsUtils.buildSignedUrl(url, apiParams, params,
                params, signkey);

        SocialLog.log(TAG, new Object[]{"GetUserDataTask uid = " + outer.uid});
        SocialLog.log(TAG, new Object[]{"GetUserDataTask src = " + outer.src});
        SocialLog.log(TAG, new Object[]{"appid = " + appkey});
        SocialLog.log(TAG, new Object[]{"GetUserDataTask url = " + requestURL});
        String result = HttpServerAgent.fetchResult(this.context,
                requestURL, signkey);
        // An empty reply returns null, which onResult turns into an error result.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        result = FriendsUtils.decryptResponse(result, signkey);

        return result;
    }

    /**
     * Text that is empty, is not a JSON object or has no integer errno becomes a 400 error result.
     * Any other text is passed on unchanged whatever errno holds, so the callback decides whether
     * the call succeeded.
     */
    protected void onResult(String data) {
        SocialLog.log("Plugin.Profile.GetUserDataTask", new Object[]{"GetUserInfoTask result is" + data});

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonResult = new JSONObject(data);

                int errno = jsonResult.getInt("errno");
                SocialLog.log("Plugin.Profile.GetUserDataTask", new Object[]{"result  is " + data});
                SocialLog.log("Plugin.Profile.GetUserDataTask", new Object[]{"errno  is " + errno});
            } catch (JSONException e) {
                data = FriendsUtils.buildErrorResult(400,
                        "http request exception");
            }
        } else {
            data = FriendsUtils.buildErrorResult(400,
                    "http request exception");
        }
        // Called once when the task finishes normally, on the main thread.
        this.callback.onFinished(data);
    }

    protected void onPostExecute(String result)
    {
        onResult(result);
    }

    @Override
    protected String doInBackground(Void[] params)
    {
      return  fetchInBackground(params);
    }
}
