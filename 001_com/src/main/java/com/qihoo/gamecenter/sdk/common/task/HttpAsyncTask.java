package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求任务
 * 
 * A request to one of the SDK's services, by GET (buildUrl) or by form POST (getPostUrl,
 * buildPostParams), run off the UI thread. The reply of HttpExecutor ({"error_code",
 * "error_msg", "content"}) is taken apart: the service's reply, its content, goes to parseContent,
 * and what that returns goes to the callback with the code and message.
 */
public abstract class HttpAsyncTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "HttpAsyncTask";

	/**
	 * The key the reply is encrypted with, when the request sent one (see the "k" and "d"
	 * parameters of the subclasses); null for a plain reply.
	 */
	protected String extraInfo = null;

	/**
	 * Held weakly so a running task doesn't keep an activity alive. Once the context is collected,
	 * no request is made.
	 */
	private WeakReference<Context> contextRef;
	private HttpExecutor requester;
	private ResultCallback callback;
	private boolean postMode;

	public interface ResultCallback<T> {
		/**
		 * @param code
		 *            0 on success
		 * @param msg
		 *            the message for code
		 * @param result
		 *            what parseContent made of the reply, null if there was none
		 */
		public void onComplete(int code, String msg, T result);
	}

	/**
	 * A task without context or callback: it requests nothing.
	 */
	protected HttpAsyncTask() {
		this(null, null, false);
	}

	public HttpAsyncTask(Context context, ResultCallback callback) {
		this(context, callback, false);
	}

	public HttpAsyncTask(Context context, ResultCallback callback, boolean postMode) {
		this.contextRef = new WeakReference<Context>(context);
		this.callback = callback;
		this.postMode = postMode;
		if (context != null) {
			// With no context there is no requester, and fetch reports error 6.
			this.requester = HttpExecutor.newInstance(context);
		}
	}

	protected Context getContext() {
		return this.contextRef == null ? null : this.contextRef.get();
	}

	protected abstract String buildUrl(Context context, String... params);

	protected abstract String getPostUrl();

	protected abstract Map buildPostParams(Context context, String... params);

	protected abstract Object parseContent(JSONObject content);

	/**
	 * Whether the service's reply carries its own result: then its "error_code" and
	 * "error_msg" (or "errno" and "errmsg") are reported, not those of the transport.
	 */
	protected boolean shouldReturnRaw() {
		return false;
	}

	/**
	 * @return the parameter at index, null if there is none
	 */
	protected String getParam(int index, String... params) {
		return DisplayUtil.getArg(index, (Object[]) params);
	}

	protected String getArg(int index, String... params) {
		return getParam(index, params);
	}

	@Override
	protected String doInBackground(String... params) {
		return fetch(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	@Override
	protected void onCancelled() {
		CommonLogger.debug(TAG, "onCancelled");
		// The callback is dropped so that a late result reaches no one.
		this.callback = null;
		super.onCancelled();
	}

	protected String fetch(String... params) {
		Context context = getContext();
		if (context != null && requester != null) {
			if (this.postMode) {
				String targetUrl = getPostUrl();
				Map postParams = buildPostParams(context, params);
				ArrayList<NameValuePair> paramList = toNameValuePairs(postParams);
				// An empty URL or a null map skips the request and gives error 6. An empty
				// parameter list is still posted.
				if (!TextUtils.isEmpty(targetUrl) && paramList != null) {
					return this.requester.postForm(targetUrl, paramList, this.extraInfo);
				}
			} else {
				String url = buildUrl(context, params);
				if (!TextUtils.isEmpty(url)) {
					return this.requester.get(url, this.extraInfo);
				}
			}
		}
		try {
			// Error 6 has the same shape as HttpExecutor's reply, so handleResponse treats it the
			// same way.
			return new JSONObject().put("error_code", 6).put("error_msg", "Context or URL or Post Params ERROR")
					.toString();
		} catch (JSONException e) {
			CommonLogger.error(TAG, e.toString());
		}
		return null;
	}

	protected void handleResponse(String result) {
		CommonLogger.debug(TAG, "onPostExecute=", result);
		// A cancelled task reports nothing, not even a failure.
		if (isCancelled()) {
			return;
		}
		if (TextUtils.isEmpty(result)) {
			notifyCallback(-1, "NO RESPONSE", null);
			return;
		}
		try {
			JSONObject r = new JSONObject(result);
			int errorCode = r.optInt("error_code", -1);
			String errorMsg = r.optString("error_msg");
			JSONObject content = r.optJSONObject("content");
			// Only under shouldReturnRaw does the service's own code replace the transport's.
			// "error_code" is checked before "errno".
			if (content != null && shouldReturnRaw()) {
				if (content.has("error_code") || content.has("errno")) {
					errorCode = content.has("error_code") ? content.optInt("error_code", -1)
							: content.optInt("errno", -1);
					// "error_msg" is used when present, else "errmsg", whichever code was taken. A
					// missing message gives "".
					errorMsg = content.has("error_msg") ? content.optString("error_msg") : content.optString("errmsg");
				}
			}
			// The error is shown before the callback runs, and only for a nonzero code with a
			// message.
			showError(getContext(), errorCode, errorMsg);
			// parseContent runs on the UI thread. It also runs for failures whose reply carries
			// content.
			notifyCallback(errorCode, errorMsg, content == null ? null : parseContent(content));
		} catch (JSONException e) {
			CommonLogger.error(TAG, e.toString());
			notifyCallback(-1, "JSON PARSE ERROR!!!", null);
		}
	}

	@SuppressWarnings("unchecked")
	private void notifyCallback(int errorCode, String errorMsg, Object content) {
		if (this.callback != null) {
			ResultCallback cb = this.callback;
			// The callback is cleared before it is called, so it fires at most once.
			this.callback = null;
			cb.onComplete(errorCode, errorMsg, content);
		}
	}

	private void showError(Context context, int errorCode, String errorMsg) {
		if (context == null) {
			return;
		}
		if (errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
			DisplayUtil.handleError(context, errorCode, errorMsg, false);
		}
	}

	private ArrayList<NameValuePair> toNameValuePairs(Map map) {
		if (map == null) {
			return null;
		}
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		for (Object o : map.entrySet()) {
			Map.Entry param = (Map.Entry) o;
			if (param != null && param.getKey() != null && param.getValue() != null) {
				String name = String.valueOf(param.getKey());
				String value = String.valueOf(param.getValue());
				// Names or values that are empty are left out of the form.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
					postData.add(new BasicNameValuePair(name, value));
				}
			}
		}
		return postData;
	}
}
