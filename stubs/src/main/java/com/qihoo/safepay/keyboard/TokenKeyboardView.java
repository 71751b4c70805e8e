/*
 * Stand-in for the secure pay keyboard that trades the entered password for a pay token at the pay
 * server. That server can't be had here: the token request fails as a network failure, handed to
 * the caller's response handler (its onFailed(int)) on the main thread.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TokenKeyboardView extends KeyboardView {

	public TokenKeyboardView(Context context) {
		super(context);
	}

	public void getToken(Context context, final Object responseHandler, String type, String qid, String data, String sign) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					responseHandler.getClass().getMethod("onFailed", int.class).invoke(responseHandler, 0);
				} catch (Exception e) {
					Log.e("TokenKeyboardView", "no token handler", e);
				}
			}
		});
	}
}
