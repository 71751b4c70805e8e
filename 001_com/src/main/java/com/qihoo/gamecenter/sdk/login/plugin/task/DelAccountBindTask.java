/*
 * Sends one signed CommonAccount.delAccountBind call with type 2 for a qid and a phone number.
 * doInBackground forwards to doRequest, which builds the signed query from a parameter map and the
 * from-code, then fetches it with HttpServerAgent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.util.HashMap;

public class DelAccountBindTask extends AccessTokenFetcher {
    public DelAccountBindTask(Context context) {
        super(context, null);
    }

    @Override
    protected String doRequest(String... params) {
        // params must hold at least two strings, the qid first and the phone number second; fewer
        // throws ArrayIndexOutOfBoundsException.
        String qid = params[0];
        String phoneNum = params[1];

        HashMap<String, String> callParams = new HashMap<String, String>();
        callParams.put("method", "CommonAccount.delAccountBind");
        callParams.put("type", "2");
        callParams.put("qid", qid);
        callParams.put("account", phoneNum);

        int fromCode = DisplayUtil.getFromCode(context);
        String url = RequestSigner.buildParams(callParams, fromCode);
        // A null signed URL gives a null result and no request is sent.
        if (null != url) {
            return HttpServerAgent.fetchResult(context, url);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast succeeds only when the runtime array really is a String[]; any other array type
        // throws ClassCastException.
        return doRequest((String[]) params);
    }
}
