package com.zentero.framework.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 单次请求用的 HTTP 客户端：连接与读取超时相同，HTTPS 使用系统默认的证书与主机名校验。
 * 用完须 shutdown。
 */
class SafeHttpClient extends DefaultHttpClient {

    enum UrlScheme {
        HTTP, HTTPS, OTHER
    }

    SafeHttpClient(Context context, String url, int timeout) {
        super(createParams(timeout));
    }

    private static HttpParams createParams(int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // The same value limits both connecting and each wait for data. A stalled response fails
        // after one timeout, not after the total time.
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Expect: 100-continue is off, so the body is sent right away without waiting for a server
        // go-ahead.
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }

    static UrlScheme getScheme(String url) {
        if (url == null) {
            return UrlScheme.OTHER;
        }
        String lower = url.trim().toLowerCase();
        if (lower.startsWith("https://")) {
            return UrlScheme.HTTPS;
        }
        if (lower.startsWith("http://")) {
            return UrlScheme.HTTP;
        }
        return UrlScheme.OTHER;
    }

    void shutdown() {
        // Closes the connections; the client cannot be used again after this.
        getConnectionManager().shutdown();
    }
}
