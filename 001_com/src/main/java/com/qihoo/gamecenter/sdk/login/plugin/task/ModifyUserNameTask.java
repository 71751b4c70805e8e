/*
 * Sends a UserIntf.modifyUserName request for the name set with setUserName. The request goes
 * through an HttpExecutor created per task, and the current account cookies are attached before
 * each GET. The response body is returned as the task result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;

import java.util.HashMap;

public class ModifyUserNameTask extends AccessTokenFetcher {
    /**
     * doRequest reads this field when it runs, so setUserName has to be called before the task
     * executes.
     */
    private String userName;
    /**
     * Created once in the constructor and also exposed through getClient, so callers share this
     * task's client and its cookie state.
     */
    private HttpExecutor client;

    public ModifyUserNameTask(Context context, Intent requestIntent) {
        super(context, requestIntent);
        client = HttpExecutor.newInstance(context);
    }

    @Override
    protected String doRequest(String... params) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", userName);
        paramsMap.put("method", "UserIntf.modifyUserName");
        int fromCode = DisplayUtil.getFromCode(context);
        String modifyUserNameUrl = RequestSigner.buildParams(paramsMap, fromCode);
        // Cookies are read from AccountInfo on each request, so the session cookies current at run
        // time are sent, not those from construction.
        client.setCookies(AccountInfo.getCookies());
        String result = client.get(modifyUserNameUrl);
        return result;
    }

    public HttpExecutor getClient() {
        return client;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return doRequest((String[]) params);
    }
}
