/*
 * Android Handler exposed through AbsHandler; postAbs forwards to post and discards its boolean
 * result. The no-argument constructor binds to the calling thread's Looper.
 */
package com.taldelor.api.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.api.absl.AbsHandler;

public final class MessageHandler extends Handler implements AbsHandler{
	private MessageHandler(Callback callback) {
		super(callback);
	}

	private MessageHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}
    
	public MessageHandler(Looper looper) {
		super(looper);
	}

	public MessageHandler() {
		super();
	}


	@Override
	public final void postAbs(final Runnable r){
		super.post(r);
	}
}
