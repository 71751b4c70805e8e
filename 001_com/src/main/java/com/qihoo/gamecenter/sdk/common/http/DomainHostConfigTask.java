/*
 * Fetches the per-domain address configuration from a fixed HTTPS endpoint and turns the reply
 * into the compact JSON that DomainHostManager caches. buildPostParams signs the app key, encrypts
 * the signed string with a fresh random key, and sends that key RSA-encrypted as "k" with the data
 * as "d". The decoded JSON reply reaches parseContent, which delegates to parseConfig. Its
 * DomainHostConfigResult carries the error code and, on success, the rewritten host table. A
 * successful reply may also store a channel list in shared preferences as a side effect.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainHostConfigTask extends HttpAsyncTask {

    /**
     * Application context taken from the caller's context; parseConfig writes the channel list
     * through it.
     */
    private Context appContext;

    public DomainHostConfigTask(Context context, ResultCallback resultCallback) {
        super(context, resultCallback, true);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        // No query URL is built here; the endpoint is the one returned by getPostUrl.
        return null;
    }

    @Override
    protected String getPostUrl() {
        return "https://alpha.example/mobile/misc_config.json";
    }

    @Override
    protected Map buildPostParams(Context context, String... params) {
        // TreeMap keeps parameters sorted by key, so the string passed to buildSignedParams is
        // built in a stable order.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("app_key", DisplayUtil.getAppKey(context));

        String str = DisplayUtil.buildSignedParams(paramMap, DisplayUtil.getSignKey(context));

        // 生成des随机key
        extraInfo = DisplayUtil.generateRandomKey();

        // The signed request is encrypted with the random key that was just stored in the
        // inherited extraInfo field.
        String reqB64str = EncryptUtil.encryptToBase64(str, extraInfo);

        // Only the RSA-encrypted form of the random key is sent, as "k".
        String rsaKey = RsaEncryptor.getInstance().encrypt(extraInfo);

        Map<String, String> postDataParams = new TreeMap<String, String>();
        postDataParams.put("k", rsaKey);
        postDataParams.put("d", reqB64str);
        CommonLogger.debug("DomainHostConfigUpdateTask", "k=", rsaKey, "d=", reqB64str);
        return postDataParams;
    }

    protected DomainHostConfigResult parseConfig(JSONObject jsonObject) {
        CommonLogger.debug("DomainHostConfigUpdateTask", "server res: ", jsonObject);
        DomainHostConfigResult res = new DomainHostConfigResult();
        // A null reply yields a result with default values rather than null.
        if(null == jsonObject) {
            return res;
        }
        try {
            // A missing error_code counts as -1, so only an explicit 0 is treated as success.
            int errorCode = jsonObject.optInt("error_code", -1);
            res.setErrorCode(errorCode);

            if (errorCode == 0) {
                // getJSONObject throws when "dns" is missing; the catch below then returns res
                // with error code 0 already set but no content.
                JSONObject dnsConfig = jsonObject.getJSONObject("dns");
                JSONObject newHostInfoObj = new JSONObject();
                Iterator<String> iterator = dnsConfig.keys();
                while (iterator.hasNext()) {
                    String host = iterator.next();
                    if (TextUtils.isEmpty(host)) { // 域名为空，跳过
                        continue;
                    }
                    JSONObject hostInfoObj = dnsConfig.getJSONObject(host);
                    JSONObject spHostInfoObj = new JSONObject();
                    JSONArray mobileArr = hostInfoObj.optJSONArray("1");
                    JSONArray unicomArr = hostInfoObj.optJSONArray("2");
                    JSONArray telecomArr = hostInfoObj.optJSONArray("3");
                    JSONArray otherArr = hostInfoObj.optJSONArray("4");

                    // Numbered carrier lists become the one-letter keys that DomainHosts.fromJson
                    // reads: 1→m, 2→u, 3→t, 4→o. A missing list is stored as the text "[]", which
                    // optJSONArray there reads as null, so it adds no addresses.
                    spHostInfoObj.put("m", null == mobileArr ? "[]" : mobileArr);
                    spHostInfoObj.put("u", null == unicomArr ? "[]" : unicomArr);
                    spHostInfoObj.put("t", null == telecomArr ? "[]" : telecomArr);
                    spHostInfoObj.put("o", null == otherArr ? "[]" : otherArr);

                    newHostInfoObj.put(host, spHostInfoObj);
                }
                res.setContent(newHostInfoObj.toString());

                // 获取全局channel返回的配置信息配置
                JSONArray array = jsonObject.optJSONArray("channel");
                if(null != array && array.length() > 0) {
                    // Written only for a non-empty array, so an absent or empty channel list keeps
                    // the previously stored value.
                    PreferenceUtil.putString(appContext, "channels", array.toString(), "zalrelor_config");
                }
            }
            return res;
        } catch (Throwable e) {
            CommonLogger.error("DomainHostConfigUpdateTask", e);
        }
        return res;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseConfig(jsonObject);
    }
}
