/*
 * Refreshes the HTTPS certificates that HttpsCerManager stores. updateHttpsCertAsync first asks
 * the manager whether an update is due and, if so, runs doUpdateHttpsCert on a new background
 * thread. That request sends appid and nonce in the clear, with an encoded mid, the stored
 * certificate version and sdkver encrypted under a DES key. On errno 0 it saves the server's
 * version and then each named certificate through the same manager. Errors are logged and never
 * reach the caller.
 */
package com.qihoo.gamecenter.sdk.support.cert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpsCerManager;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HttpsCerUpdater {

    public static void updateHttpsCertAsync(final Context context) {
        HttpsCerManager httpsCerManager = HttpsCerManager.getInstance();
        // The check runs on the calling thread, so no thread is started when no update is due.
        if (!httpsCerManager.shouldUpdateCer(context)) {
            SupportLogger.info(_TAG_HTTPSCERUPDATE, "need not execute update task!");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                doUpdateHttpsCert(context);
            }
        }).start();
    }

    private static final String _TAG_HTTPSCERUPDATE = "HttpsCerUpdateTask";

    private static void doUpdateHttpsCert(Context context) {
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "doUpdateHttpsCer entry!");

        String url = "http://update.service.example/10/system/updatecertificate?";
        List NonEncryptList = new ArrayList();
        String appId = DisplayUtil.getAppId(context);
        String nonce = RequestParams.getNonce();
        NonEncryptList.add(new RequestParams.RequestParam("appid", appId));
        NonEncryptList.add(new RequestParams.RequestParam("nonce", nonce));

        String mid = RequestParams.getMid(context);
        // The device mid is encoded with PasswordEncoder before it is placed among the encrypted
        // parameters.
        String encryptMid = PasswordEncoder.encode(mid);
        HttpsCerManager httpsCerManager = HttpsCerManager.getInstance();
        // The version sent is the one previously stored by saveCerVersion below.
        String version = httpsCerManager.getCerVersion(context);

        List EncryptList = new ArrayList();
        EncryptList.add(new RequestParams.RequestParam("mid", encryptMid));
        EncryptList.add(new RequestParams.RequestParam("version", version));
        String sdkver = RequestParams.getSdkVersion();
        EncryptList.add(new RequestParams.RequestParam("sdkver", sdkver));
        String desKey = RequestParams.getDesKey();
        url = RequestParams.buildSignedUrl(url, NonEncryptList, EncryptList, EncryptList, desKey);
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "url = ", url);
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "mid = ", encryptMid);
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "version = ", version);
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "appid=", appId);
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "nonce=", nonce);
        String result = HttpServerAgent.fetchResult(context, url, desKey);
        SupportLogger.info(_TAG_HTTPSCERUPDATE, "server ret = ", result);
        try {
            // A result that is not a JSON object throws and is caught below, leaving the stored
            // version and certificates unchanged.
            JSONObject json = new JSONObject(result);
            int errno = json.optInt("errno", -1);
            if (errno == 0) {
                JSONObject js_data = json.getJSONObject("data");
                JSONObject js_result = js_data.getJSONObject("result");

                String version_str = js_result.optString("version", "");
                // The version is saved before the certificates, and is saved as an empty string
                // when the result has no version field.
                httpsCerManager.saveCerVersion(context, version_str);

                JSONObject js_certificates = js_result.optJSONObject("certificate");
                if (js_certificates != null) {
                    for (Iterator it_ite = js_certificates.keys(); it_ite.hasNext();) {
                        String caName = (String) it_ite.next();
                        String cerStr = js_certificates.optString(caName, "");
                        // Each key of the certificate object is a name and its string value is the
                        // certificate; pairs with an empty name or value are skipped.
                        if ((!TextUtils.isEmpty(caName)) && (!TextUtils.isEmpty(cerStr))) {
                            httpsCerManager.saveCer(context, caName, cerStr);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            SupportLogger.error(_TAG_HTTPSCERUPDATE, "parse certificate result error", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }
}
