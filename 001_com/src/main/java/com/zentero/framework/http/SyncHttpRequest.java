/*
 * Runs HTTP requests synchronously. executeRequest calls Request.execute directly and wraps its
 * Response2 in a SyncResponse, and createDefaultResponse supplies a SyncResponse built from null.
 * SyncBuilder sends its collected url, params, headers and handler through post or get and casts
 * the result to SyncResponse. That cast holds only when those calls return the objects produced by
 * these overrides.
 */
package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.Logger;

import org.apache.http.Header;

/**
 * 同步网络请求
 */
public class SyncHttpRequest extends HttpClient2 {

    private static final String TAG = "SyncHttpRequst";

    /**
     * The method, url, params, headers and handler fields used below come from HttpRequestBuilder.
     */
    public static final class SyncBuilder extends HttpRequestBuilder {

        private SyncHttpRequest request;

        public SyncBuilder(Context context) {
            this(context, new SyncHttpRequest(context));
        }

        public SyncBuilder(Context context, SyncHttpRequest request) {
            super(context);
            this.request = request;
        }

        /**
         * Only POST and GET are handled; any other method returns null without sending anything.
         */
        public SyncResponse execute() {
            if (method == HttpMethod.POST) {
                return (SyncResponse) request.post(url, params, headers, handler);
            } else if (method == HttpMethod.GET) {
                return (SyncResponse) request.get(url, params, headers, handler);
            }
            return null;
        }

    }

    /**
     * 同步请求的访问体
     */
    public static class SyncResponse {

        /**
         * 解析后的响应内容。
         */
        private Object body;

        /**
         * 响应头。
         */
        private Header[] headers;

        /**
         * 请求状态码。
         */
        private int statusCode;

        /**
         * A null result means no response, recorded as status 5 with null headers and body.
         */
        SyncResponse(Request.Response2 data) {
            if (data == null) {
                this.statusCode = 5;
            } else {
                try {
                    this.statusCode = data.resultCode;
                    this.headers = data.headers;
                    this.body = data.content;
                } catch (ClassCastException e) {
                    Logger.e(TAG, "SyncHttpRequest classcastfailed", e);
                    this.statusCode = 9;
                    this.body = null;
                }
            }
        }

        public Header[] getHeaders() {
            return headers;
        }

        public Object getBody() {
            return body;
        }

        /**
         * @return 同步请求的状态码。
         */
        public int getStatusCode() {
            return statusCode;
        }
    }

    public SyncHttpRequest(Context context) {
        super(context);
    }

    public SyncHttpRequest(Context context, int logicId) {
        super(context, logicId);
    }

    /**
     * 根据请求和解析器执行同步请求。
     * 
     * @param r
     * @param handler
     * @return
     */
    SyncResponse executeSync(Request r, BaseResponseHandler handler) {
        Logger.info(TAG, "making sync request");

        // Blocks the calling thread until r.execute returns.
        Request.Response2 result = r.execute();
        return new SyncResponse(result);
    }

    SyncResponse emptyResponse() {
        return new SyncResponse(null);
    }

    @Override
    Object executeRequest(Request request, BaseResponseHandler handler) {
        return executeSync(request, handler);
    }

    @Override
    Object createDefaultResponse() {
        return emptyResponse();
    }

}
