package com.zentero.framework.net.http;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.BaseResponseHandler;
import com.zentero.framework.http.HttpClient2;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.SyncHttpRequest;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 JSON 应答的表单请求。execute 先准备好请求，RequestHandle.createHandle 才把它发出；结果经
 * Callback 返回：状态 1 为成功（应答解析为 JSON 对象，无法解析时为 null），-1 为已取消，其余为
 * 失败原因（2 读写异常、3 超时、4 空指针、5 其他、6 SSL、7 无网络、8 服务器错误）。
 */
public class RequestBuilder {

    private static final String TAG = "RequestBuilder";

    public enum Method {
        GET, POST
    }

    public interface Callback {
        void onResponse(int statusCode, JSONObject response);
    }

    /**
     * @param async 为 true 时在线程池中执行、在主线程回调（须在主线程调用 createHandle）；
     *              为 false 时在调用 createHandle 的线程中执行并回调
     */
    public RequestHandle execute(Context context, Method method, String url, Map<String, String> params,
            Map<String, String> headers, Callback callback, boolean async, int connectTimeout, int readTimeout) {
        // A single timeout is used for both phases: the larger of the two. For example, connect
        // 10000 and read 30000 give 30000 for each.
        return new RequestHandle(context, method, url, params, headers, callback, async,
                Math.max(connectTimeout, readTimeout));
    }

    /**
     * 准备好的请求
     */
    public static class RequestHandle {
        private final Context context;
        private final Method method;
        private final String url;
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final Callback callback;
        private final boolean async;
        private final int timeout;
        private boolean sent;

        RequestHandle(Context context, Method method, String url, Map<String, String> params,
                Map<String, String> headers, Callback callback, boolean async, int timeout) {
            this.context = context;
            this.method = method;
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.callback = callback;
            this.async = async;
            this.timeout = timeout;
        }

        /**
         * 发出请求（只发一次）。异步时返回可取消的句柄，同步时请求已结束，返回 null。
         */
        public com.zentero.framework.http.RequestHandle createHandle() {
            // A second call logs and returns null instead of sending again. The flag is not
            // synchronized, so one handle must not be sent from two threads.
            if (sent) {
                Logger.e(TAG, "request already sent: " + url);
                return null;
            }
            sent = true;
            HttpClient2 client = async ? new AsyncHttpClient(context) : new SyncHttpRequest(context);
            // 0 or a negative value keeps the client's default timeout.
            if (timeout > 0) {
                client.setTimeout(timeout);
            }
            RequestParams rp = new RequestParams(params);
            BaseResponseHandler handler = new JsonCallbackHandler(callback);
            Object result = method == Method.GET ? client.get(url, rp, headers, handler)
                    : client.post(url, rp, headers, handler);
            // Only the async client returns a cancelable handle. With a sync client the callback
            // has already run by the time null is returned here.
            return result instanceof com.zentero.framework.http.RequestHandle
                    ? (com.zentero.framework.http.RequestHandle) result : null;
        }
    }

    private static class JsonCallbackHandler extends BaseResponseHandler {
        private final Callback callback;

        JsonCallbackHandler(Callback callback) {
            this.callback = callback;
        }

        @Override
        public Object processResponse(Header[] headers, HttpEntity entity) {
            // The whole body is read as one string before parsing, so the JSON cannot be processed
            // as it streams in.
            String text = getEntityString(entity);
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                Logger.e(TAG, "response is not json");
                // 非 null 才算成功，解析失败交给回调时为 null
                return JSONObject.NULL;
            }
        }

        @Override
        public void onSuccess(Header[] headers, Object response) {
            if (callback != null) {
                // 1 is BaseErrorCodes.SUCCESS. JSONObject.NULL is not a JSONObject, so an
                // unparsable body reaches the callback as null.
                callback.onResponse(1, response instanceof JSONObject ? (JSONObject) response : null);
            }
        }

        @Override
        public void onFailed(int statusCode) {
            if (callback != null) {
                // The failure code is passed through as is (see BaseErrorCodes).
                callback.onResponse(statusCode, null);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                // -1 is BaseErrorCodes.ABORTED.
                callback.onResponse(-1, null);
            }
        }
    }
}
