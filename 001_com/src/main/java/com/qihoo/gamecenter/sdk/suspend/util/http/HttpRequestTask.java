package com.qihoo.gamecenter.sdk.suspend.util.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

import org.json.JSONObject;

/**
 * Runs one GET request off the UI thread and delivers its HttpResult to the task's onFinish.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, HttpResult> {
	private final Context context;
	private final String url;
	private final BaseHttpTask listener;

	HttpRequestTask(Context context, String url, BaseHttpTask listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected HttpResult doInBackground(Void... params) {
		// The code stays at its default of -1 until an answer's errno is read.
		HttpResult result = new HttpResult();
		try {
			// The executor wraps the answer as {"error_code":..,"error_msg":..,"content":..}; only
			// error_code 0 means an answer arrived.
			String wrapped = HttpExecutor.newInstance(context).get(url);
			SuspendLogger.log("HttpRequestTask", "url: " + url + " res: " + wrapped);
			if (TextUtils.isEmpty(wrapped)) {
				// Code remains -1.
				result.extra = "no response";
				return result;
			}
			JSONObject wrapper = new JSONObject(wrapped);
			int errorCode = wrapper.optInt("error_code", -1);
			String content = wrapper.optString("content", "");
			if (0 != errorCode || TextUtils.isEmpty(content)) {
				// error_code 0 with empty content still maps to -1, so code 0 always means an
				// answer was parsed.
				result.code = 0 != errorCode ? errorCode : -1;
				result.extra = wrapper.optString("error_msg", "");
				return result;
			}
			// Set before parsing, so content holds the raw text even when the parse below fails.
			result.content = content;
			JSONObject answer = new JSONObject(content);
			// An answer without errno counts as a failure (-1).
			result.code = answer.optInt("errno", -1);
			result.extra = answer.optString("errmsg", "");
			Object data = answer.opt("data");
			// "data": null is JSONObject.NULL, which leaves body null rather than "null".
			if (null != data && JSONObject.NULL != data) {
				// An object or array becomes its JSON text, and a string becomes itself.
				result.body = data.toString();
			}
		} catch (Exception e) {
			SuspendLogger.logError("HttpRequestTask", e);
			result.code = -1;
			// String.valueOf turns a null message into "null" instead of leaving extra null.
			result.extra = String.valueOf(e.getMessage());
		}
		return result;
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		// Runs on the UI thread; a null listener drops the result.
		if (null != listener) {
			listener.onFinish(result);
		}
	}
}
