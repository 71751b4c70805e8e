/*
 * Static helpers for the HTTP layer: read a stream into bytes or text, percent-encode multi-byte
 * characters in a URL, collect Set-Cookie values, and open an entity body with gzip decoding.
 * HttpExecutor calls encodeUrl before building a request, then getContentStream followed by
 * readString to read a body, and getCookies after each response.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 通用http助手
 */
public class HttpHelper {

    private static String TAG = "HttpHelper";
    /**
     * Returns null for a null stream. Otherwise it reads 1024-byte chunks into a buffer that grows
     * from 0 until read returns 0 or -1.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        byte[] result = null;
        CommonLogger.debug(TAG, "stream2String is = ", is == null ? "null" : "yes");
        if (is != null) {
            byte[] buffer = new byte[1024];
            int count = 0;
            ByteArrayBuffer baos = new ByteArrayBuffer(0);
            while ((count = is.read(buffer)) > 0) {
                baos.append(buffer, 0, count);
            }
            result = baos.toByteArray();
        }
        return result;
    }

    public static String readString(InputStream is) throws IOException {
        return readString(is, HTTP.UTF_8);
    }

    public static String readString(InputStream is, String encoding) throws IOException {
        byte[] data = readBytes(is);
        CommonLogger.debug(TAG, "stream2String bytes's length = ", (data == null ? 0 : data.length));
        // An empty encoding falls back to UTF-8. A null stream gives null.
        if (TextUtils.isEmpty(encoding)) encoding = HTTP.UTF_8;

        if (data != null) {
            return new String(data, encoding);
        }

        return null;
    }

    /**
     * Spaces become %20. Each character whose default-charset encoding takes more than one byte is
     * percent-encoded as UTF-8, and single-byte characters pass unchanged. For example, "a é"
     * gives "a%20%C3%A9" under a UTF-8 default. Null or empty input gives null.
     */
    public static String encodeUrl(String url) throws UnsupportedEncodingException {
        CommonLogger.debug(TAG, "encodeUrl = ", url);
        if (TextUtils.isEmpty(url)) return null;
        url = url.replaceAll(" ", "%20");
        StringBuilder urlBuilder = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            byte[] b = String.valueOf(c).getBytes();
            if (b == null || b.length <= 0) {
                throw new UnsupportedEncodingException();
            }
            if (b.length == 1) {
                urlBuilder.append(c);
            } else {
                urlBuilder.append(URLEncoder.encode(new String(b), "UTF-8"));
            }
        }

        return urlBuilder.toString();
    }

    public static String[] getCookies(HttpResponse response) {
        String[] cookies = null;
        // Lookup by header name is case-insensitive in HttpCore. The response must not be null.
        Header[] allCookies = response.getHeaders("set-cookie");
        if (allCookies != null) {
            int count = allCookies.length;
            cookies = new String[count];
            for (int i = 0; i < count; i++) {
                String cookie = allCookies[i].getValue();
                if (!TextUtils.isEmpty(cookie)) {
                    // Empty values leave null slots, which buildCookieString skips.
                    cookies[i] = cookie;
                    CommonLogger.debug(TAG, "getHttpCookie, cookie = ", cookie);
                }
            }
        }

        return cookies;
    }

    public static InputStream getContentStream(HttpEntity entity) throws IOException {
        InputStream is = null;
        if (entity != null) {
            is = entity.getContent();
            Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                String encoding = contentEncoding.getValue();
                CommonLogger.debug(TAG, "Content Encoding = ", encoding);
                // Only a Content-Encoding containing "gzip" gets unzipped. Other encodings, such
                // as deflate, are returned raw, and a null entity gives null.
                if (!TextUtils.isEmpty(encoding) && encoding.contains("gzip")) {
                    is = new GZIPInputStream(is);
                }
            }
        }

        return is;
    }
}
