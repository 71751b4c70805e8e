package com.taldelor.api.net.command;

import java.io.InputStream;

/** Interface of command callback */
public interface CommandCallback {

	/** Whether the callback is ready */
	public abstract boolean isReady();

	/** Start receiving */
	public abstract void onStart();

	/**
	 * Handles the response data
	 * @param sc response stream
	 * @param size response length
	 */
	public abstract boolean handleResponse(InputStream sc, long size);

	/**
	 * Error handling
	 * @param error Error Code
	 */
	public abstract void onError(int error);

	/** Done, the end of data transmission */
	public abstract void onFinish();
}
