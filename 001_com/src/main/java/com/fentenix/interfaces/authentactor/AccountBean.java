/*
 * Holds a logged-in account's name, voucher, token, user ID, login time and two expiry values. It
 * converts them to and from a JSONObject whose keys are "username", "userdc", "LoginToken",
 * "UserID", "timemillions", "VoExpire" and "TExpire". Empty strings and zero expirations are
 * treated as unset and are omitted from the JSON. The string setters for name, voucher, token and
 * user ID ignore empty input.
 */
package com.fentenix.interfaces.authentactor;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBean {

	private static final String TAG = AccountBean.class.getSimpleName();

	/**
	 * Defaults to 100 and is neither read by parseJson nor written by toJson, so it does not
	 * survive a JSON round trip.
	 */
	private int loginType = 100;
	private String loginName = "";
	private String voucher = "";
	private String loginToken = "";
	private String userID = "";
	private String loginTime = "";
	private long voExpire = 0;
	private long tExpire = 0;
	private Context context;

	boolean loaded = false;

	public AccountBean(Context context) {
		this.context = context;
	}

	/**
	 * Merges rather than replaces: only keys present and non-null overwrite fields, others keep
	 * their current values, and a null object changes nothing.
	 */
	public void parseJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			if (!jsonObject.isNull("username")) {
				loginName = jsonObject.getString("username");
			}
			if (!jsonObject.isNull("userdc")) {
				voucher = jsonObject.getString("userdc");
			}
			if (!jsonObject.isNull("timemillions")) {
				loginTime = jsonObject.getString("timemillions");
			}
			if (!jsonObject.isNull("LoginToken")) {
				loginToken = jsonObject.getString("LoginToken");
			}
			if (!jsonObject.isNull("VoExpire")) {
				voExpire = jsonObject.getLong("VoExpire");
			}
			if (!jsonObject.isNull("TExpire")) {
				tExpire = jsonObject.getLong("TExpire");
			}
			if (!jsonObject.isNull("UserID")) {
				userID = jsonObject.getString("UserID");
			}
		}
	}

	/**
	 * Skips empty strings and zero expirations; for example, voExpire 0 and loginName "" produce
	 * no "VoExpire" or "username" keys, and parsing that JSON back leaves the defaults in place.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if (!TextUtils.isEmpty(loginName)) {
			jsonObject.put("username", loginName);
		}
		if (!TextUtils.isEmpty(voucher)) {
			jsonObject.put("userdc", voucher);
		}
		if (!TextUtils.isEmpty(loginTime)) {
			jsonObject.put("timemillions", loginTime);
		}
		if (!TextUtils.isEmpty(loginToken)) {
			jsonObject.put("LoginToken", loginToken);
		}
		if (voExpire != 0) {
			jsonObject.put("VoExpire", voExpire);
		}
		if (tExpire != 0) {
			jsonObject.put("TExpire", tExpire);
		}
		if (!TextUtils.isEmpty(userID)) {
			jsonObject.put("UserID", userID);
		}
		return jsonObject;

	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getLoginName() {
		return loginName;
	}

	/**
	 * Null or empty names are ignored, keeping the previous value, unlike setLoginTime, which
	 * accepts anything.
	 */
	public void setLoginName(String loginName) {
		if (!TextUtils.isEmpty(loginName)) {
			this.loginName = loginName;
		}
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		if (!TextUtils.isEmpty(voucher)) {
			this.voucher = voucher;
		}
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		if (!TextUtils.isEmpty(loginToken)) {
			this.loginToken = loginToken;
		}
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		if (!TextUtils.isEmpty(userID)) {
			this.userID = userID;
		}
	}

	public long getVoExpire() {
		return voExpire;
	}

	/**
	 * Zero is accepted here but toJson then omits it, so it reads as unset.
	 */
	public void setVoExpire(long voExpire) {
		this.voExpire = voExpire;
	}

	public long gettExpire() {
		return tExpire;
	}

	public void settExpire(long tExpire) {
		this.tExpire = tExpire;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

}
