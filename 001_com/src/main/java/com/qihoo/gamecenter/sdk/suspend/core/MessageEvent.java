package com.qihoo.gamecenter.sdk.suspend.core;

/**
 * One message broadcast received by SuspendService: the action names the message kind and the
 * package name the game it belongs to.
 */
public class MessageEvent {
	/**
	 * Both fields stay null until set; neither setter checks its value.
	 */
	private String action;
	private String packageName;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
