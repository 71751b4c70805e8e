package com.zalrelor.uac.android.api;

/**
 * The failure reported to an {@link OnResultListener}: a code from
 * {@link com.zalrelor.uac.android.common.Rcode}, a short message and an optional detail text.
 */
public class ErrInfo {

	private final int error;
	private final String message;
	private final String detail;

	public ErrInfo(int error) {
		this(error, null, null);
	}

	public ErrInfo(int error, String message) {
		this(error, message, null);
	}

	public ErrInfo(int error, String message, String detail) {
		this.error = error;
		this.message = message;
		this.detail = detail;
	}

	public int getError() {
		return error;
	}

	/**
	 * The message given, or "error " plus the code when none was.
	 */
	public String getMessage() {
		// An empty message counts as none: code 5 with message "" reads as "error 5", so this
		// never returns null or empty.
		return (null == message || 0 == message.length()) ? "error " + error : message;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		// Goes through getMessage so the fallback text shows; a missing detail prints as "null".
		return "ErrInfo[error:" + error + "][message:" + getMessage() + "][detail:" + detail + "]";
	}
}
