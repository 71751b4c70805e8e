/*
 * Handler-like contract for handling and timed sending of messages, plus posting a Runnable
 * through postAbs.
 */
package com.taldelor.api.absl;

import android.os.Message;

public interface AbsHandler {
	public void handleMessage(Message mssage);
	public void dispatchMessage(Message mssage);
	public boolean sendMessageAtTime(Message mssage, long uptimeMillis);
	public void postAbs(final Runnable r);
}
