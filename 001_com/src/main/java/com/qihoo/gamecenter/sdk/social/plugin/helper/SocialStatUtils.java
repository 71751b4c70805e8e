/*
 * Reports a failed API call to a statistics endpoint without blocking the caller. sendApiErrorStat
 * starts a new thread that gathers the common parameters (SDK version, app id, encoded device id,
 * timestamp). It turns the failing URL into a short URL-encoded api label through extractApi and
 * posts the error content as a single form field. extractApi strips query strings; for passport
 * URLs it recovers a method name through parseLoginApi and getQueryParam. The helpers keep no
 * state between calls.
 */
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SocialStatUtils {
    /**
     * 获取URL的相关api
     */
    public static String extractApi(String url, boolean isFriends) {
        SocialLog.log("Plugin.SocialStatUtils", "extractApiFromUrl Entry! url = ", url);

        String res = url;
        // An empty url only maps to the fixed name when isFriends is set. An empty non-friends url
        // falls through and is returned encoded as it is, while a null non-friends url is
        // reported as an empty api.
        if (TextUtils.isEmpty(url) && isFriends) {
            res = "zhushouservicelogin";
        } else if (url == null) {
            res = "";
        } else if (url.startsWith("https://passport.sdk.example/api.php?")) {
            String method = parseLoginApi(url);
            if (!TextUtils.isEmpty(method)) {
                res = "http://login.sdk.example/intf.php?method=" + method;
                if (isFriends) {
                    res += "&type=zhushouservicelogin";
                }
            }
        } else if (url.indexOf("?") > 0) {
            // The index test is > 0, not >= 0, so a string that begins with "?" keeps its query.
            res = url.substring(0, url.indexOf("?"));
        }

        SocialLog.log("Plugin.SocialStatUtils", "extract res = ", res);

        // An encoding failure is ignored and the unencoded label is returned.
        try {
            // url编码
            res = URLEncoder.encode(res, "UTF-8");
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * 解析login api
     */
    private static String parseLoginApi(String url) {
        // Only called for URLs that start with the passport prefix, so the substring cannot go out
        // of range. The parad value is URL-decoded, decrypted from Base64 with the parameter key
        // and read as a query string for method. A missing parad gives "".
        String res = "";
        String queryString = url.substring("https://passport.sdk.example/api.php?".length());
        if (!TextUtils.isEmpty(queryString)) {
            String paramd = getQueryParam(queryString, "parad");
            if (!TextUtils.isEmpty(paramd)) {
                String paramdDecode = EncryptUtil.urlDecode(paramd);
                String userinfo =
                        EncryptUtil.decryptFromBase64(paramdDecode, RequestSigner.getParamKey());
                res = getQueryParam(userinfo, "method");
            }
        }
        return res;
    }

    /**
     * 获取参数
     */
    private static String getQueryParam(String qs, String key) {
        // Returns the value of the first pair whose name equals key, or "" when none matches. Each
        // pair is split on every "=", so "a=b=c" yields "b", and a pair such as "a=" splits to one
        // element and is skipped.
        String[] pairs = qs.split("&");
        for (String pair : pairs) {
            if (!TextUtils.isEmpty(pair)) {
                String[] kv = pair.split("=");
                if (null != kv && kv.length >= 2) {
                    if (kv[0].equals(key)) {
                        return kv[1];
                    }
                }
            }
        }
        return "";
    }

    /**
     * 统计api接口错误信息
     */
    public static void sendApiErrorStat(final Context context, final String errcode,
            final String api, final String content, final boolean isFriends) {
        SocialLog.log("Plugin.SocialStatUtils", "sendApiErrorStat entry! errcode = ", errcode,
                " url = ", api, " content = ", content);
        // Each report runs the network call on its own new thread, so the caller returns at once;
        // the server reply is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 公参
                String sdkver = FriendsUtils.getSdkVersion();
                String appid = DisplayUtil.getAppId(context);
                String mid = PasswordEncoder.encode(FriendsUtils.getDeviceId(context));
                long t = System.currentTimeMillis();

                String extracted = SocialStatUtils.extractApi(api, isFriends);

                StringBuilder url = new StringBuilder();
                url.append("http://stats.sdk.example/gamecenter/failedreport?");
                // Only api is encoded (by extractApi); sdkver, appid, errcode and mid are appended
                // as they are.
                url.append("sdkver=" + sdkver);
                url.append("&");
                url.append("appid=" + appid);
                url.append("&");
                url.append("errcode=" + errcode);
                url.append("&");
                url.append("api=" + extracted);
                url.append("&");
                url.append("mid=" + mid);
                url.append("&");
                url.append("t=" + String.valueOf(t));

                SocialLog.log("Plugin.SocialStatUtils", "url = ", url.toString());

                StringBuilder param = new StringBuilder();
                // A null content is posted as an empty field.
                param.append(content == null ? "" : content);

                ArrayList<NameValuePair> invokeParams = new ArrayList<NameValuePair>();
                ParamPair pair = new ParamPair("content", param.toString());
                invokeParams.add(pair);

                String res = HttpServerAgent.fetchListResult(context, invokeParams, url.toString());
                SocialLog.log("Plugin.SocialStatUtils", "res = ", res);
            }
        }).start();
    }

    /**
     * 简单的实现 NameValuePair 接口的类
     */
    private static class ParamPair implements NameValuePair {
        /**
         * Holds the one name/value form field sent with the report; both values are fixed at
         * construction.
         */
        private String name;
        private String value;

        /**
         * 构造函数
         * 
         * @param name 名字
         * @param value 值
         */
        ParamPair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
