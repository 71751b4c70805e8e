package com.qihoo.gamecenter.sdk.common.http;

/**
 * The reply of the domain host config request: its error code and, on success, the hosts' IPs
 * by carrier as DomainHostManager keeps them.
 */
public class DomainHostConfigResult {

	/**
	 * Starts at -1 so a result never filled in reads as a failure; only 0 is success.
	 */
	private int errorCode = -1;
	private String content;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}
}
