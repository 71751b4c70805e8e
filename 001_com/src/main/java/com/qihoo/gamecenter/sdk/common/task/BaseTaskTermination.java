package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import org.json.JSONObject;

/**
 * A ResultListener that keeps the result of a request made through HttpExecutor: the reply
 * {"error_code", "error_msg", "content"}, whose content getContent gives as an object.
 */
public class BaseTaskTermination implements ResultListener {

	private String result;

	@Override
	public void onResult(String result, Context context) {
		// Each result overwrites the previous one, so the latest wins.
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	/**
	 * @return the reply's content as an object (it may be sent as one or as its text), null if
	 *         the request failed or the reply holds none
	 */
	public JSONObject getContent() {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject reply = new JSONObject(result);
			// A reply without a code counts as a failure (-1).
			if (reply.optInt("error_code", -1) != 0) {
				return null;
			}
			JSONObject content = reply.optJSONObject("content");
			if (content == null) {
				// Content sent as text is parsed here. Text that is not an object throws, is
				// logged, and gives null.
				String text = reply.optString("content");
				if (!TextUtils.isEmpty(text)) {
					content = new JSONObject(text);
				}
			}
			return content;
		} catch (Exception e) {
			CommonLogger.error("BaseTaskTermination", "getContent", e);
		}
		return null;
	}
}
