package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON工具
 */
public class JsonUtil {

	/**
	 * @return the object the text holds, null if it holds none
	 */
	public static JSONObject parseJsonObject(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			CommonLogger.debug("JsonUtil", "not a json object: ", e.getMessage());
		}
		return null;
	}

	/**
	 * The reply HttpExecutor hands on: {"error_code":code,"error_msg":msg,"content":content},
	 * content as JSON where it is JSON, else as text; no content when it is empty.
	 */
	public static String buildResponseString(int errorCode, String errorMsg, String content) {
		JSONObject res = new JSONObject();
		try {
			res.put("error_code", errorCode);
			// A null message is written as "" so the key is always present.
			res.put("error_msg", errorMsg == null ? "" : errorMsg);
			if (!TextUtils.isEmpty(content)) {
				Object value = content;
				try {
					// Only content whose first value is an object or an array is embedded. A bare
					// number, a boolean or a quoted string stays as the raw text.
					Object parsed = new JSONTokener(content).nextValue();
					if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
						value = parsed;
					}
				} catch (JSONException e) {
					// plain text content
				}
				res.put("content", value);
			}
		} catch (JSONException e) {
			// On failure the keys put so far are still returned.
			CommonLogger.error("JsonUtil", "buildResponseString", e);
		}
		return res.toString();
	}
}
