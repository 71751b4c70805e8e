/*
 * Fetches a captcha from the server. The signed UserIntf.getCaptcha URL is built once, in the
 * constructor, from the from-code at that time. Each later doRequest fetches it through
 * HttpServerAgent's cached fetch.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.util.HashMap;

/**
 * 获取验证码
 */
public class GetVerifyTask extends AccessTokenFetcher {
    private static final String TAG = "Plugin.GetVerifyTask";

    /**
     * Stays null or empty if signing yields nothing, and doRequest then returns null without a
     * request.
     */
    private String captchaUrl = null;

    public GetVerifyTask(Context context, Intent requestIntent) {
        super(context, requestIntent);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "UserIntf.getCaptcha");
        int fromCode = DisplayUtil.getFromCode(context);
        captchaUrl = RequestSigner.buildParams(params, fromCode);
        Logger.log(TAG, "url = " + captchaUrl);
    }

    @Override
    public String doRequest(String... params) {
        String result = null;
        if (TextUtils.isEmpty(captchaUrl)) {
            return null;
        }
        // The params argument is ignored; every call uses the same URL built in the constructor.
        result = HttpServerAgent.fetchCachedResult(context, captchaUrl);
        return result;
    }

    @Override
    public Object doInBackground(Object... params) {
        return doRequest((String[]) params);
    }
}
