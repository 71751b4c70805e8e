package com.zentero.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 发起 GET/POST 请求的基类；子类决定请求如何执行（异步在线程池，同步在当前线程）以及返回什么。
 */
public abstract class HttpClient2 {

    private static final String TAG = "HttpClient";

    public enum HttpMethod {
        GET, POST
    }

    protected Context context;

    // 业务标识，由调用方自定
    protected int logicId;

    /**
     * Defaults: a 20 s timeout and 2 retries, 1.5 s apart.
     */
    private int connectTimeout = 20 * 1000;
    private int maxRetries = 2;
    private int retryDelayMillis = 1500;
    // SSL 失败时是否改用 http 重试
    private boolean httpsFallback = false;
    // 整个请求（含重试）的时限，0 或负数表示不限
    private int totalTimeout = -1;
    // 断点续传的起始字节，负数表示从头开始
    private int resumePosition = -1;

    public HttpClient2(Context context) {
        this(context, 0);
    }

    /**
     * logicId defaults to 0 through the one-argument constructor.
     */
    public HttpClient2(Context context, int logicId) {
        // 保留调用方的 Context：请求按它登记，页面关闭时可一并取消
        this.context = context;
        this.logicId = logicId;
    }

    public void setTimeout(int timeoutMillis) {
        this.connectTimeout = timeoutMillis;
    }

    public void setRetry(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = delayMillis;
    }

    public void setTotalTimeout(int totalTimeoutMillis) {
        this.totalTimeout = totalTimeoutMillis;
    }

    public void setHttpsFallback(boolean fallback) {
        this.httpsFallback = fallback;
    }

    /**
     * 0 also means "from the start": a Range header is sent only for positions above 0.
     */
    public void setResumePosition(int position) {
        this.resumePosition = position;
    }

    /**
     * POST 表单请求
     */
    public Object request(String url, RequestParams params, BaseResponseHandler handler) {
        return post(url, params, null, handler);
    }

    /**
     * 带请求头的 POST 表单请求
     */
    public Object requestWithHeaders(String url, Map headers, RequestParams params, BaseResponseHandler handler) {
        return post(url, params, headers, handler);
    }

    public Object post(String url, RequestParams params, BaseResponseHandler handler) {
        return post(url, params, null, handler);
    }

    public Object post(String url, RequestParams params, Map headers, BaseResponseHandler handler) {
        HttpPost post;
        // A malformed URL makes HttpPost throw. The request is never built or sent, and the
        // subclass's default result is returned instead.
        try {
            post = new HttpPost(url);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "bad url " + url, e);
            return createDefaultResponse();
        }
        if (params != null) {
            // If the params produce no entity, the POST goes out with no body.
            HttpEntity entity = params.createEntity(handler);
            if (entity != null) {
                post.setEntity(entity);
            }
        }
        return send(post, headers, handler);
    }

    public Object get(String url, RequestParams params, Map headers, BaseResponseHandler handler) {
        String fullUrl = url;
        if (params != null) {
            String query = params.toQueryString();
            if (!TextUtils.isEmpty(query)) {
                // Joins the query to the URL. For example, "a" becomes "a?q", "a?" becomes "a?q",
                // "a?x=1" becomes "a?x=1&q", and "a?x=1&" becomes "a?x=1&q".
                fullUrl = url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + query;
            }
        }
        HttpGet get;
        try {
            get = new HttpGet(fullUrl);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "bad url " + fullUrl, e);
            return createDefaultResponse();
        }
        return send(get, headers, handler);
    }

    private Object send(HttpRequestBase request, Map headers, BaseResponseHandler handler) {
        if (headers != null) {
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Header entries with a null key or value are dropped. Keys and values are sent as
                // their toString().
                if (entry.getKey() != null && entry.getValue() != null) {
                    request.addHeader(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        if (resumePosition > 0) {
            // Added after the caller's headers, so a Range passed in headers plus a resume
            // position gives two Range headers.
            request.addHeader("Range", "bytes=" + resumePosition + "-");
        }
        // The settings are copied into the Request here. Setter calls made after this do not
        // affect a request already sent.
        Request r = new Request(context, request, handler, connectTimeout, maxRetries, retryDelayMillis,
                httpsFallback, totalTimeout);
        return executeRequest(r, handler);
    }

    abstract Object executeRequest(Request request, BaseResponseHandler handler);

    /**
     * 请求无法发起（如地址不合法）时返回的结果
     */
    abstract Object createDefaultResponse();

    /**
     * 请求的各项设置，由子类的 execute 发出
     */
    public static class HttpRequestBuilder {
        protected Context context;
        /**
         * A builder that is never given a method sends a POST.
         */
        protected HttpMethod method = HttpMethod.POST;
        protected String url;
        protected RequestParams params;
        protected Map headers;
        protected BaseResponseHandler handler;

        public HttpRequestBuilder(Context context) {
            this.context = context;
        }

        public HttpRequestBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder setParams(RequestParams params) {
            this.params = params;
            return this;
        }

        public HttpRequestBuilder setHeaders(Map headers) {
            this.headers = headers;
            return this;
        }

        public HttpRequestBuilder setHandler(BaseResponseHandler handler) {
            this.handler = handler;
            return this;
        }
    }
}
