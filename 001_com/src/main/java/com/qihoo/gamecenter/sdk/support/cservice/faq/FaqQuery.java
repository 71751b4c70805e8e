package com.qihoo.gamecenter.sdk.support.cservice.faq;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.SdkAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 获取客服常见问题列表
 *
 * <p>The reply is handed to the listener as it comes, {"error_code":0,"content":"{\"error_code\":0,
 * \"faqs\":[{\"id\":\"\",\"title\":\"\",\"content\":\"\"}]}"}; null when the request failed.</p>
 */
public class FaqQuery extends SdkAsyncTask<String, String, String> {

    private HttpExecutor httpClient;

    public FaqQuery(Context context, Intent reqParams) {
        super(context, reqParams);
        httpClient = HttpExecutor.newInstance(context);
    }

    @Override
    protected String runInBackground(String... params) {
        // The millisecond timestamp makes each request URL different.
        String url = "https://api.example/feedback/faq.json?app_key=" + DisplayUtil.getAppKey(context)
                + "&t=" + System.currentTimeMillis();
        SupportLogger.info("FaqQuery", "url = ", url);
        // The response text is returned unparsed and goes to the listener as it is.
        return httpClient.get(url);
    }
}
