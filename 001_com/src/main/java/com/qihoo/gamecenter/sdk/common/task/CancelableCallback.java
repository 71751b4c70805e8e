package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import org.json.JSONObject;

/**
 * Receives the reply of a request made through HttpExecutor ({"error_code", "error_msg",
 * "content"}), taken apart: onParsed gets the code, the message and the content as an object. Once
 * cancelled, it drops replies that still arrive.
 */
public abstract class CancelableCallback implements ResultListener {

	/**
	 * volatile, since cancel may be called on a thread other than the one that delivers results.
	 */
	private volatile boolean cancelled = false;

	/**
	 * @param httpCode
	 *            0 when the request went through, else HttpExecutor's error code
	 * @param httpContent
	 *            the reply's message
	 * @param jsonObj
	 *            the reply's content, null if it has none
	 */
	public abstract void onParsed(int httpCode, String httpContent, JSONObject jsonObj);

	@Override
	public void onResult(String result, Context context) {
		// After cancel, onParsed is never called.
		if (cancelled) {
			return;
		}
		// An empty or unparseable reply is reported as code -1 with an empty message and no
		// content.
		int code = -1;
		String message = "";
		JSONObject content = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject reply = new JSONObject(result);
				code = reply.optInt("error_code", -1);
				message = reply.optString("error_msg", "");
				content = reply.optJSONObject("content");
				if (content == null) {
					String text = reply.optString("content");
					// Only text that starts like an object is parsed. Other content leaves jsonObj
					// null.
					if (!TextUtils.isEmpty(text) && text.trim().startsWith("{")) {
						content = new JSONObject(text);
					}
				}
			} catch (Exception e) {
				CommonLogger.error("CancelableCallback", "parse reply", e);
			}
		}
		// onParsed is called even when parsing fails part way, with whatever was read before the
		// failure.
		onParsed(code, message, content);
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean wasCancelled() {
		return cancelled;
	}
}
