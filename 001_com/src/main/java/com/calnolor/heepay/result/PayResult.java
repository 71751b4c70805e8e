package com.calnolor.heepay.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the pay server: a JSON object whose ret_code is "0000" when the call succeeded,
 * with ret_msg telling why otherwise; the other fields are the call's data.
 */
public final class PayResult {
	public static final String CODE_OK = "0000";

	private final String code;
	private final String message;
	private final JSONObject data;

	public PayResult(String code, String message, JSONObject data) {
		this.code = code;
		this.message = message;
		// data is never null, so getString and toString also work on results built without JSON.
		this.data = data != null ? data : new JSONObject();
	}

	public static PayResult parse(String body) {
		try {
			JSONObject json = new JSONObject(body);
			// A missing ret_code gives a null code, which hasError() reports as an error.
			return new PayResult(json.optString("ret_code", null), json.optString("ret_msg", ""), json);
		} catch (JSONException e) {
			// Both failures give a null code and empty data; only the message differs.
			return new PayResult(null, "服务器返回数据错误", null);
		} catch (NullPointerException e) {
			return new PayResult(null, "服务器无返回数据", null);
		}
	}

	public boolean hasError() {
		// Only the exact string "0000" is success; a null code is an error.
		return !CODE_OK.equals(code);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getString(String key) {
		// A missing key gives null, not an empty string.
		return data.optString(key, null);
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
