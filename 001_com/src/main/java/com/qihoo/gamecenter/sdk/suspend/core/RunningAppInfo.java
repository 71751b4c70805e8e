/*
 * Carries a package name and a timestamp string for one float-window request; the timestamp has a
 * setter but no getter.
 */
package com.qihoo.gamecenter.sdk.suspend.core;

public class RunningAppInfo {
	private String timestamp;
	private String packageName;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String topPackageName) {
		this.packageName = topPackageName;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
