package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享到新浪微博（功能码519）
 *
 * <p>Checks first that the user's account is bound to Sina Weibo (SinaWeiboBindChecker, which
 * opens the bind page when needed), then posts the text of the extra "weibo_content" with the
 * picture file of "weibo_content_pic", if any. The callback gets the server's answer,
 * {"errno":0,"data":{"status":"1"}} on success; the answer of the bind check when it failed;
 * null when the post gave no answer. After a bind that did not succeed, getStatus() is
 * STATUS_BIND_FAILED.</p>
 */
public class SinaWeiboShare implements PluginDispatcher.DispatcherListener {

    public static final int STATUS_OK = 0;

    /** 微博帐号绑定失败 */
    public static final int STATUS_BIND_FAILED = 1;

    /**
     * This is replaced by the context of each dispatch, when one is given. Both the bind check and
     * the post use it.
     */
    private Context context;

    private int status = STATUS_OK;

    public SinaWeiboShare(Context context) {
        this.context = context;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void dispatch(Context ctx, final Intent intent, final IDispatcherCallback callback) {
        SupportLogger.info("SinaWeiboShare", "share to weibo entry!");
        if (null != ctx) {
            context = ctx;
        }
        // The status is reset on every dispatch, so getStatus() describes only the latest share.
        status = STATUS_OK;
        // A null intent becomes an empty one, which has no content and gets the status "-1"
        // answer.
        final Intent data = null == intent ? new Intent() : intent;
        final String content = data.getStringExtra("weibo_content");
        if (TextUtils.isEmpty(content)) {
            // The server would answer status -1 for an empty post; it is answered here the same way.
            if (null != callback) {
                // errno here is 0; the failure is only in data.status.
                callback.onFinished(buildStatusResult("-1"));
            }
            return;
        }

        // The post happens only inside the bind check's callback, after the checker has possibly
        // shown its bind page.
        new SinaWeiboBindChecker(context).dispatch(context, data, new IDispatcherCallback() {
            @Override
            public void onFinished(String bindResult) {
                if (!isBound(bindResult)) {
                    SupportLogger.info("SinaWeiboShare", "weibo not bound: ", bindResult);
                    // A check that answered (errno 0) without a binding means the bind failed; any
                    // other answer is passed on as it is.
                    if (0 == getErrno(bindResult)) {
                        status = STATUS_BIND_FAILED;
                    }
                    if (null != callback) {
                        callback.onFinished(bindResult);
                    }
                    return;
                }
                // The picture path is read only once the account is known to be bound.
                postWeibo(content, data.getStringExtra("weibo_content_pic"), callback);
            }
        });
    }

    /**
     * An empty or unparsable answer gives -1, so it is passed on without setting
     * STATUS_BIND_FAILED.
     */
    private static int getErrno(String result) {
        if (TextUtils.isEmpty(result)) {
            return -1;
        }
        try {
            return new JSONObject(result).optInt("errno", -1);
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * A bind answer means bound when errno is 0 and data.status is 1.
     */
    private static boolean isBound(String bindResult) {
        if (TextUtils.isEmpty(bindResult)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(bindResult);
            if (0 != json.optInt("errno", -1)) {
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            // optInt accepts both the number 1 and the string "1".
            return null != data && 1 == data.optInt("status", 0);
        } catch (Throwable e) {
            SupportLogger.error("SinaWeiboShare", "parse bind result error!", e);
        }
        return false;
    }

    private void postWeibo(final String content, final String picPath, final IDispatcherCallback callback) {
        // The request runs on a background thread. onPostExecute hands the answer to the callback
        // on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return requestPost(content, picPath);
            }

            @Override
            protected void onPostExecute(String result) {
                SupportLogger.info("SinaWeiboShare", "post weibo result: ", result);
                if (null != callback) {
                    callback.onFinished(result);
                }
            }
        }.execute();
    }

    private String requestPost(String content, String picPath) {
        String baseUrl = "https://relation.gamebox.example/11/sinaweibo/share?";
        List<RequestParams.URLParamEntry> urlParams = new ArrayList<RequestParams.URLParamEntry>();
        urlParams.add(new RequestParams.URLParamEntry("appid", DisplayUtil.getAppId(context)));
        urlParams.add(new RequestParams.URLParamEntry("nonce", RequestParams.generateNonce()));
        List<RequestParams.URLParamEntry> bodyParams = new ArrayList<RequestParams.URLParamEntry>();
        bodyParams.add(new RequestParams.URLParamEntry("access_token", AccountInfo.getAccessToken()));
        bodyParams.add(new RequestParams.URLParamEntry("content", content));
        bodyParams.add(new RequestParams.URLParamEntry("sdkver", RequestParams.getSdkVersion()));
        // A new key is made for each post. The same key builds the URL and decrypts the answer.
        String desKey = RequestParams.generateDesKey();
        String url = RequestParams.buildUrl(baseUrl, urlParams, bodyParams, bodyParams, desKey);
        SupportLogger.info("SinaWeiboShare", "url = ", url);

        String ret;
        // A missing path, or one that is not a file, posts the text alone.
        if (!TextUtils.isEmpty(picPath) && new File(picPath).isFile()) {
            // The picture goes up as the multipart part "pic".
            ret = HttpImageAgentImpl.getInstance(context).postHeadshot(url, picPath, "pic");
        } else {
            ret = HttpServerAgent.fetchResult(context, url, desKey);
        }
        // With no answer the callback gets null.
        if (null == ret) {
            return null;
        }
        return RequestParams.decrypt(ret, desKey);
    }

    /**
     * The status is a string, like the "1" in the server's answer.
     */
    private static String buildStatusResult(String status) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            JSONObject json = new JSONObject();
            json.put("errno", 0);
            json.put("data", data);
            return json.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
