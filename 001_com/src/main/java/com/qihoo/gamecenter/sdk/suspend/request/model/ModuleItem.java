/*
 * Holds one profile module entry as PersonalInfo.parse fills it from the module array: a key/value
 * pair, the package and activity to open, a function code and optional app name and sms text.
 */
package com.qihoo.gamecenter.sdk.suspend.request.model;

public class ModuleItem {
	private String key;
	private String value;
	/**
	 * parse falls back to the profile's package when the entry has no packname.
	 */
	private String packName;
	private String activityName;
	/**
	 * parse stores 2049 here when an entry lacks function_code.
	 */
	private int functionCode;
	private String appName;
	private String sms;

	public String getActivityName() {
		return activityName;
	}

	public String getAppName() {
		return appName;
	}

	public String getKey() {
		return key;
	}

	public String getPackName() {
		return packName;
	}

	public String getSms() {
		return sms;
	}

	public String getValue() {
		return value;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
