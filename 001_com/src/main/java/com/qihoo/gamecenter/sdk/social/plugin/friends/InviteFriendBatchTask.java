/*
 * Sends one friend invitation on request from a plugin dispatcher. dispatch checks the network,
 * runs sendInvite on an AsyncTask through RankDataLoader, and passes the resulting text to the
 * callback. sendInvite turns the intent's "phone" extra into a phone number, then posts a signed
 * request to one of two invite endpoints, depending on whether a "qid" extra is present. When the
 * server reports success, the contact is marked as invited in ContactsDbHelper. If the reply asks
 * for it, sendSms texts the invitation and saveSentSms records each sent part in the system SMS
 * store.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as a dispatcher listener: each dispatch call handles one invitation, and the result is
 * always delivered through the callback rather than returned.
 */
public class InviteFriendBatchTask implements PluginDispatcher.DispatcherListener {
    private static final String TAG = "Plugin.InviteFriendBatchTask";

    /**
     * Context from the constructor, used by all the background work, database updates and SMS
     * calls; the context passed to dispatch is used only for the network check.
     */
    private Context context;
    /**
     * Regenerated before every request and then shared by buildSignedUrl, fetchResult and
     * parseResponse, so the reply is decoded with the same key that signed the request.
     */
    private String desKey;

    public InviteFriendBatchTask(Context context) {
        this.context = context;
    }

    @Override
    public void dispatch(Context context, final Intent intent, final IDispatcherCallback callback) {
        // 邀请好友(传一个$sdkVersion参数)
        SocialLog.log(TAG, "begin InviteFriendBatchTask... ");
        // Used here only so checkNetwork can report the missing network for this SDK version.
        final String sdkVersion = RequestArgs.getInsdkVersion(intent);
        SocialLog.log(TAG, "sdkVersion = " + sdkVersion);
        // 判断网络是否可用
        if (!FriendsUtils.checkNetwork(context, StringResolver.getString(StringResolver.StringKey.network_not_connected), sdkVersion)) {
            // Without a network, no background task starts and the callback receives a 400
            // "network invalid" result at once.
            String result = FriendsUtils.buildErrorResult(400, "network invalid");
            SocialLog.log(TAG, "InviteFriendBatchTask result is " + result);
            callback.onFinished(result);
            return;
        }
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The provider's return value, the output of sendInvite, becomes the task's result
                // and reaches onPostExecute.
                return RankDataLoader.load(InviteFriendBatchTask.this.context, new RankDataLoader.ParamsProvider<String>() {
                    @Override
                    public String provide() {
                        return sendInvite(intent);
                    }
                });
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread; a null callback means the result is dropped.
                if (callback != null) {
                    // A null or empty result, for example when the HTTP reply could not be read,
                    // is replaced by a 400 "http request exception" result, so the callback never
                    // gets empty text.
                    if (!TextUtils.isEmpty(result)) {
                        SocialLog.log(TAG, "InviteFriendBatchTask result is " + result);
                        callback.onFinished(result);
                    } else {
                        result = FriendsUtils.buildErrorResult(400, "http request exception");
                        SocialLog.log(TAG, "InviteFriendBatchTask result is " + result);
                        callback.onFinished(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns JSON text: either an error built here or the server reply produced by
     * getResponseText. It makes blocking network calls, so it must run off the main thread, as
     * dispatch arranges.
     */
    private String sendInvite(final Intent intent) {
        String result = null;
        String phoneMd5 = intent.getStringExtra("phone");
        // Keeps the raw "phone" extra, because the phone-invite request sends this value rather
        // than the resolved number.
        final String phoneMd5Tmp = phoneMd5;
        SocialLog.log(TAG, "phoneMd5 = " + phoneMd5);
        if (!TextUtils.isEmpty(phoneMd5)) {
            // Resolution tries getPhoneByMd5 first and falls back to queryPhoneByMd5; after this,
            // phoneMd5 holds the plain number, or stays empty if neither lookup finds one.
            String phone = FriendsUtils.getPhoneByMd5(context, phoneMd5);
            if (TextUtils.isEmpty(phone)) {
                phone = FriendsUtils.queryPhoneByMd5(context, phoneMd5);
            }
            phoneMd5 = phone;
        }
        String sms = intent.getStringExtra("sms");
        SocialLog.log(TAG, "phone = " + phoneMd5);
        SocialLog.log(TAG, "sms = " + sms);
        // Both branches below need a resolved number, so a missing extra or a failed lookup ends
        // here with 400 before any request is made.
        if (TextUtils.isEmpty(phoneMd5)) {
            result = FriendsUtils.buildErrorResult(400, "sdk params invalid");
            SocialLog.log(TAG, "InviteFriendBatchTask result is " + result);
            return result;
        }
        String nickName = intent.getStringExtra("nick_name");
        SocialLog.log(TAG, "nickName = ", nickName);
        String paramUid = intent.getStringExtra("qid");
        String paramAppkey = RequestArgs.getAppKey(context, intent);
        String paramSource = intent.getStringExtra("source");
        // A fresh nonce on each call goes into the URL parameters of either request.
        final String paramNonce = FriendsUtils.generateNonce();
        final String strUid = intent.getStringExtra("qid");
        final String strToken = AccountInfo.getAccessToken();
        String from = intent.getStringExtra("from");
        // An intent without "from" falls back to "sdk" from getFrom.
        if (TextUtils.isEmpty(from)) {
            from = getFrom();
        }
        // "1" when the user agreed to put their nickname in invite messages, otherwise "2";
        // sendSms checks the same setting before adding the nickname.
        final String smsstat = PrivacySettings.getInstance().isAgreeAddNickToInvitemsg(context) ? "1" : "2";
        SocialLog.log(TAG, "smstat = ", smsstat);
        final String suggesttype = intent.getStringExtra("type");
        SocialLog.log(TAG, "qid = " + paramUid);
        // A non-empty qid selects the friend-invite endpoint, keyed by uid; otherwise the
        // phone-invite endpoint is used, keyed by the raw phone extra.
        if (!TextUtils.isEmpty(paramUid)) {
            // 已有qid则调用好友邀请接口
            final String url = "https://api.invite-service.example/11/friend/invite?";
            // appid, nonce and the optional source go into the query string; the user fields and
            // the token go into postParams.
            List<RequestParam> urlParams = new ArrayList<RequestParam>();
            urlParams.add(new RequestParam("appid", paramAppkey));
            urlParams.add(new RequestParam("nonce", paramNonce));
            if (!TextUtils.isEmpty(paramSource)) {
                urlParams.add(new RequestParam("source", paramSource));
            }

            List<RequestParam> postParams = new ArrayList<RequestParam>();
            postParams.add(new RequestParam("from", from));
            postParams.add(new RequestParam("uid", strUid));
            postParams.add(new RequestParam("access_token", strToken));
            String sdkver = RequestParams.getSdkVersion();
            postParams.add(new RequestParam("sdkver", sdkver));
            if (!TextUtils.isEmpty(suggesttype)) {
                postParams.add(new RequestParam("suggesttype", suggesttype));
            }
            postParams.add(new RequestParam("smsstat", smsstat));

            desKey = FriendsUtils.generateDesKey();
            final String strUrl = FriendsUtils.buildSignedUrl(url, urlParams, postParams, postParams, desKey);
            final String result2 = HttpServerAgent.fetchResult(context, strUrl, desKey);
            SocialLog.log(TAG, "qid is not empty");
            SocialLog.log(TAG, "appid=" + paramAppkey);
            SocialLog.log(TAG, "source=" + paramSource);
            SocialLog.log(TAG, "nonce=" + paramNonce);
            SocialLog.log(TAG, "uid=" + strUid);
            // The access token and the key are masked in the log, while the full signed URL and
            // the raw reply are logged.
            SocialLog.log(TAG, "access_token=***");
            SocialLog.log(TAG, "sdkver = ", sdkver);
            SocialLog.log(TAG, "DesKey=***");
            SocialLog.log(TAG, "suggesttype" + suggesttype);
            SocialLog.log(TAG, "url=" + strUrl);
            SocialLog.log(TAG, "result=" + result2);
            // The reply is decoded with the desKey stored just above; a null response or missing
            // JSON skips all follow-up work and leaves the result to getResponseText.
            HttpResponse2 httpResponse2 = FriendsUtils.parseResponse(TAG, context, result2, desKey, strUrl);
            if (httpResponse2 != null && httpResponse2.json != null) {
                try {
                    JSONObject jsonObj = httpResponse2.json;
                    JSONObject data = jsonObj.optJSONObject("data");
                    // Success needs errno 0, which defaults to -1 when missing, and data.status
                    // "1"; any exception in this block is swallowed, so the result still comes
                    // from the parsed response.
                    int errno = jsonObj.optInt("errno", -1);
                    if (0 == errno && "1".equals(data.optString("status"))) {
                        //插入数据到数据库中
                        final ContactsDbHelper db = ContactsDbHelper.getInstance(context);
                        //更新数据库
                        db.updateContactData(strUid, "", "", "1", FriendsUtils.getCurrentTime(), paramAppkey);
                        // In this branch the database is updated before the SMS is sent. A failed
                        // SMS does not undo that update; it only sets errmsg on the response JSON.
                        if ("1".equals(data.optString("sendsms")) && !sendSms(sms, phoneMd5, nickName)) {
                            // send sms failed
                            jsonObj.put("errmsg", "sms send failed");
                        }
                    }
                } catch (Exception e) {
                    // swallow ...
                }
            }
            // Covers the null-response case too; if this yields empty text, dispatch substitutes
            // its own error.
            result = FriendsUtils.getResponseText(httpResponse2);
        } else {
            //无qid则调用phone invite
            final String url = "https://api.invite-service.example/11/friend/phoneinvite?";
            List<RequestParam> urlParams = new ArrayList<RequestParam>();
            if (TextUtils.isEmpty(phoneMd5)) {
                result = FriendsUtils.buildErrorResult(400, "invite friend failed");
                SocialLog.log(TAG, "InviteFriendBatchTask result is " + result);
                return result;
            }
            urlParams.add(new RequestParam("appid", paramAppkey));
            urlParams.add(new RequestParam("nonce", paramNonce));
            if (!TextUtils.isEmpty(paramSource)) {
                urlParams.add(new RequestParam("source", paramSource));
            }

            List<RequestParam> postParams = new ArrayList<RequestParam>();
            postParams.add(new RequestParam("from", from));
            // Sends the original extra, not the resolved number; the resolved number is used for
            // the SMS and the database row.
            postParams.add(new RequestParam("phone", phoneMd5Tmp));
            postParams.add(new RequestParam("access_token", strToken));
            String sdkver = RequestParams.getSdkVersion();
            postParams.add(new RequestParam("sdkver", sdkver));
            postParams.add(new RequestParam("smsstat", smsstat));

            desKey = FriendsUtils.generateDesKey();

            final String strUrl = FriendsUtils.buildSignedUrl(url, urlParams, postParams, postParams, desKey);
            final String result2 = HttpServerAgent.fetchResult(context, strUrl, desKey);
            SocialLog.log(TAG, "qid is empty");
            SocialLog.log(TAG, "appid=" + paramAppkey);
            SocialLog.log(TAG, "source=" + paramSource);
            SocialLog.log(TAG, "nonce=" + paramNonce);
            SocialLog.log(TAG, "phone=" + phoneMd5Tmp);
            SocialLog.log(TAG, "access_token=***");
            SocialLog.log(TAG, "sdkver = ", sdkver);
            SocialLog.log(TAG, "DesKey=***");
            SocialLog.log(TAG, "url=" + strUrl);
            SocialLog.log(TAG, "result=" + result2);
            HttpResponse2 httpResponse2 = FriendsUtils.parseResponse(TAG, context, result2, desKey, strUrl);
            if (httpResponse2 != null && httpResponse2.json != null) {
                try {
                    JSONObject jsonObj = httpResponse2.json;
                    JSONObject data = jsonObj.optJSONObject("data");
                    int errno = jsonObj.optInt("errno", -1);
                    if (0 == errno && "1".equals(data.optString("status"))) {
                        // Here the SMS is sent first and the database row is written afterwards,
                        // keyed by the resolved phone number with an empty uid.
                        if ("1".equals(data.optString("sendsms")) && !sendSms(sms, phoneMd5, nickName)) {
                            // send sms failed
                            jsonObj.put("errmsg", "sms send failed");
                        }
                        // 更新数据库
                        final ContactsDbHelper db = ContactsDbHelper.getInstance(context);
                        db.updateContactData("", phoneMd5, "", "1", FriendsUtils.getCurrentTime(), paramAppkey);
                    }
                } catch (Exception e) {
                    // swallow ...
                }
            }
            result = FriendsUtils.getResponseText(httpResponse2);
        }
        return result;
    }

    /**
     * 发送短信
     *
     * @param message
     * @param strphone
     */
    private boolean sendSms(final String message, final String strphone, final String nickName) {
        // Returns true only when the SIM is ready, the built message and the number are both
        // non-empty, and every part is handed to SmsManager without an exception. It does not wait
        // for delivery.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            // With no ready SIM, for example no card or a locked one, nothing is sent and the
            // caller marks errmsg as "sms send failed".
            if (simState != TelephonyManager.SIM_STATE_READY) {
                SocialLog.log(TAG, "sendSms simState = " + simState);
                return false;
            }
            SocialLog.log(TAG, "sendSms message = ", message);
            SocialLog.log(TAG, "sendSms strphone = ", strphone);
            SocialLog.log(TAG, "nickname = ", nickName);
            //如果不为空则向短信中添加昵称
            String tmpNickName = "";
            // The nickname prefix, ending in a full-width comma, is added only when a nickname
            // exists and the privacy setting allows it; otherwise an empty prefix is passed.
            if (!TextUtils.isEmpty(nickName) && PrivacySettings.getInstance().isAgreeAddNickToInvitemsg(context)) {
                tmpNickName = nickName + "，";
            }
            // The final text comes from InviteFriendFetcher, using the encoded number, the
            // caller's sms template and the prefix; an empty result stops the send below.
            String inviteMsg = InviteFriendFetcher.fetchInviteMsg(context, PasswordEncoder.encode(strphone), message, tmpNickName);
            SocialLog.log(TAG, "converted message = ", inviteMsg);
            if (TextUtils.isEmpty(inviteMsg) || TextUtils.isEmpty(strphone)) {
                return false;
            }
            SmsManager smsManager = SmsManager.getDefault();
            // One broadcast PendingIntent is reused as the sent notification for every part.
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
            // 根据短信长度定制发送策略
            if (inviteMsg.length() > 70) {
                ArrayList<String> msgList = smsManager.divideMessage(inviteMsg);
                for (String str : msgList) {
                    smsManager.sendTextMessage(strphone, null, str, sentIntent, null);
                    saveSentSms(strphone, str);
                }
            } else {
                smsManager.sendTextMessage(strphone, null, inviteMsg, sentIntent, null);
                saveSentSms(strphone, inviteMsg);
            }
            return true;
        } catch (Exception e) {
            SocialLog.logWarn(TAG, "sendSms error = " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Inserts a row into the system SMS provider so the invitation shows up as sent: type 2 is the
     * sent box, read 1 marks it read, and date is in milliseconds. A failed insert is only logged
     * and does not affect sendSms's return value.
     */
    private void saveSentSms(String phone, String message) {
        try {
            ContentValues values = new ContentValues();

            values.put("date", System.currentTimeMillis());
            values.put("read", 1);
            values.put("type", 2);
            values.put("address", phone);
            values.put("body", message);
            context.getContentResolver().insert(Uri.parse("content://sms"), values);
        } catch (Exception e) {
            SocialLog.logWarnWithError(TAG, "", e);
        }
    }

    /**
     * Default "from" value, used when the intent has no "from" extra.
     */
    public static String getFrom() {
        return "sdk";
    }
}
