package com.qihoo.gamecenter.sdk.login.plugin.sms;

/**
 * The outcome of a login through the app store's account service.
 */
public class LoginResult {
	/**
	 * Until the setters run, a result reads as failed, with errorNo 0 and a null message.
	 */
	private boolean success;
	private int errorNo;
	private String message;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
