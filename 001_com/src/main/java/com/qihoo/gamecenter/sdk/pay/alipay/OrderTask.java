/*
 * Fetches one URL's response on a background thread through HttpImageAgentImpl.getDefaultResponse,
 * then passes the string and the context to CancelableCallback.onResult on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;

public class OrderTask extends AsyncTask {

    private Context context;
    private CancelableCallback callback;


    public OrderTask(Context context, CancelableCallback callback) {
        this.context = context;
        this.callback = callback;

    }
    protected String queryOrder(String... urls) {

        // Only the first URL is fetched; any others passed to execute are ignored.
        return HttpImageAgentImpl.getInstance(context).getDefaultResponse(urls[0]);

    }

    protected void deliverResult(String result) {
        this.callback.onResult(result, this.context);
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the main thread, so the callback can touch views.
        this.deliverResult((String) result);
    }

    protected Object doInBackground(Object[] urls) {
        return this.queryOrder((String[]) urls);
    }
}
