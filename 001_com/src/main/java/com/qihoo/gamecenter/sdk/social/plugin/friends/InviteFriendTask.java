package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteFriendTask implements PluginDispatcher.DispatcherListener {
    private Context context = null;
    private String desKey = null;

    public InviteFriendTask(Context context) {
        this.context = context;
    }

    @Override
    public void dispatch(final Context context, final Intent intent, final IDispatcherCallback callback) {
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"begin InviteFriendTask... "});

        new AsyncTask<Void, Object, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return RankDataLoader.load(InviteFriendTask.this.context, new RankDataLoader.ParamsProvider<String>() {
                    @Override
                    public String provide() {
                        return InviteFriendTask.this.buildInviteUrl(intent);
                    }
                });
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            private void onResult(String result) {
                if (callback != null) {
                    if (TextUtils.isEmpty(result)) {
                        result = FriendsUtils.buildErrorResult(400, "http request exception");
                        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"InviteFriendTask result is " + result});
                        callback.onFinished(result);
                    } else {
                        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"InviteFriendTask result is " + result});
                        callback.onFinished(result);
                    }
                }
            }
        }.execute(new Void[0]);
    }

    private String buildInviteUrl(Intent intent) {
        String url = "https://relation.gamebox.example/11/friend/invite?";
        List<RequestParam> signedParams = new ArrayList<RequestParam>();

        String appKey = RequestArgs.getAppKey(this.context, intent);
        String strSource = intent.getStringExtra("source");
        String strNonce = FriendsUtils.generateNonce();
        String strOpenId = intent.getStringExtra("qid");
        String strAccessToken = AccountInfo.getAccessToken();
        String strFrom = intent.getStringExtra("from");
        if (TextUtils.isEmpty(strFrom)) {
            strFrom = InviteFriendBatchTask.getFrom();
        }
        String smstat = PrivacySettings.getInstance().isAgreeAddNickToInvitemsg(this.context) ? "1" : "2";
        SocialLog.logInfo("Plugin.InviteFriendTask", "smstat = ", new Object[]{smstat});

        String strSuggestType = intent.getStringExtra("type");

        signedParams.add(new RequestParam("appid", appKey));
        signedParams.add(new RequestParam("nonce", strNonce));
        if (!TextUtils.isEmpty(strSource)) {
            signedParams.add(new RequestParam("source", strSource));
        }

        List<RequestParam> encryptedParams = new ArrayList<RequestParam>();
        encryptedParams.add(new RequestParam("from", strFrom));
        encryptedParams.add(new RequestParam("uid", strOpenId));
        encryptedParams.add(new RequestParam("access_token", strAccessToken));
        String sdkver = RequestParams.getSdkVersion();
        encryptedParams.add(new RequestParam("sdkver", sdkver));
        if (!TextUtils.isEmpty(strSuggestType)) {
            encryptedParams.add(new RequestParam("suggesttype", strSuggestType));
        }
        encryptedParams.add(new RequestParam("smsstat", smstat));//是否同意向受赠方透露自己的昵称
        this.desKey = FriendsUtils.generateDesKey();
        url = FriendsUtils.buildSignedUrl(url, signedParams, encryptedParams, encryptedParams, this.desKey);
        String result = HttpServerAgent.fetchResult(this.context, url, this.desKey);

        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"appid=" + appKey});
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"nonce=" + strNonce});
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"source=" + strSource});
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"uid=" + strOpenId});
        SocialLog.logInfo("Plugin.InviteFriendTask", "sdkver = ", new Object[]{sdkver});
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"suggesttype=" + strSuggestType});
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"url=" + url});
        SocialLog.log("Plugin.InviteFriendTask", new Object[]{"result=" + result});

        HttpResponse2 response = FriendsUtils.parseResponse("Plugin.InviteFriendTask", this.context, result, this.desKey, url);
        if ((response != null) && (response.json != null)) {
            try {
                JSONObject json = response.json;
                int errno = json.optInt("errno", -1);
                if (0 == errno) {
                    JSONObject dataObj = json.optJSONObject("data");
                    int status = -1;
                    if (dataObj != null) {
                        status = dataObj.optInt("status", -1);
                    }
                    if (1 == status) {
                        ContactsDbHelper.getInstance(this.context).updateContactData(strOpenId, "", "", "1", FriendsUtils.getCurrentTime(), appKey);
                    }
                }
            } catch (Exception e) {
                SocialLog.logWarnWithError("Plugin.InviteFriendTask", "invite res parse exception!", new Object[]{e});
            }
        }
        return FriendsUtils.getResponseText(response);
    }
}
