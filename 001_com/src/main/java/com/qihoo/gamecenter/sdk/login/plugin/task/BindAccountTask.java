/*
 * Sends one background request built from a qid, account and token given at construction.
 * doInBackground forwards to doRequest, which builds a captcha-style login URL with the current
 * from-code and fetches it through HttpServerAgent. It returns the response text, or null when
 * input or URL is missing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginUrlBuilder;

public class BindAccountTask extends AccessTokenFetcher {
    private String qid;
    private String account;
    private String token;

    public BindAccountTask(Context context, String qid, String account,
                           String token) {
        // No request intent is given to the base fetcher; every value comes from the constructor
        // arguments.
        super(context, null);
        this.qid = qid;
        this.account = account;
        this.token = token;
    }

    @Override
    protected String doRequest(String... params) {
        // Only qid and account are checked; an empty or null token still reaches the URL builder.
        if ((TextUtils.isEmpty(qid)) || (TextUtils.isEmpty(account))) {
            return null;
        }
        int fromCode = DisplayUtil.getFromCode(context);
        String url = LoginUrlBuilder.buildLoginUrlWithCaptcha(qid, account,
                token, true, null, null, fromCode);
        if (null != url) {
            // Fetched with result code 1, and only when the builder produced a URL.
            return HttpServerAgent.fetchResultByCode(context, url, 1);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return doRequest((String[]) params);
    }
}
