/*
 * Checks a user's authentication status over HTTP when the dispatcher calls it. dispatch first
 * requires both an access token and a user id in the intent. When either is empty, it shows a
 * toast, logs, and returns without calling the callback. Otherwise it starts an AsyncTask. The
 * background step builds a GET query from the two values and fetches the response through the
 * shared HTTP agent. The completion step on the main thread passes the raw response string, or
 * null, to the callback.
 */
package com.qihoo.gamecenter.sdk.support.launch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class AntiAddictionQuery implements PluginDispatcher.DispatcherListener {
    /**
     * Held from construction and used in the background step to obtain the HTTP agent, rather than
     * the context passed to dispatch.
     */
    private Context appContext;

    public AntiAddictionQuery(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void dispatch(Context context, Intent data, final IDispatcherCallback callback) {
        final String accessToken = data.getStringExtra("access_token");
        // A missing extra and an empty string both fail here, and the callback is not invoked on
        // this path.
        if (TextUtils.isEmpty(accessToken)) {
            ToastUtil.show(context, "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷", Toast.LENGTH_LONG, Gravity.BOTTOM);
            SupportLogger.debug("AntiAddictionQueryTask", "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷");
            return;
        }
        final String userId = data.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.show(context, "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷", Toast.LENGTH_LONG, Gravity.BOTTOM);
            SupportLogger.debug("AntiAddictionQueryTask", "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷");
            return;
        }

        SupportLogger.debug("AntiAddictionQueryTask", "begin anti-addiction query... ");
        new AsyncTask<Void, Void, String>() {
            protected String queryAuthentication(Void... v) {
                StringBuilder params = new StringBuilder();
                // Values are concatenated without URL encoding, e.g. user id 123 and token abc
                // give qids=123&access_token=abc.
                params.append("qids=" + userId);
                params.append("&access_token=" + accessToken);
                String url = "https://game-service.example/user/check_authentication.json?" + params.toString();
                HttpImageAgentImpl imageAgent = HttpImageAgentImpl.getInstance(appContext);
                // Runs on the worker thread through doInBackground; its return value becomes the
                // argument of onPostExecute.
                return imageAgent.getDefaultResponse(url);
            }

            @Override
            protected void onPostExecute(String result) {
                notifyResult(result);
            }

            protected void notifyResult(String result) {
                SupportLogger.debug("AntiAddictionQueryTask", "anti-addiction query result is ", result);
                // A null callback is accepted; the result is then only logged.
                if (callback != null) {
                    if (result == null) {
                        callback.onFinished(null);
                    } else {
                        callback.onFinished(result.toString());
                    }
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                return queryAuthentication(params);
            }
        }.execute();
    }
}
