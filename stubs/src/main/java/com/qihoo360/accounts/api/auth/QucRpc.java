/*
 * Stand-in for the account service's RPC client. The account server is a sign-in service that
 * can't be had here: every request is refused, through the listener's error callback on the
 * given looper.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class QucRpc {

	/** The error type of a request that reached no account server. */
	public static final int ERROR_TYPE_NETWORK = 10001;

	private final Handler handler;
	private final IQucRpcListener listener;

	public QucRpc(Context context, ClientAuthKey key, Looper looper, IQucRpcListener listener) {
		this.handler = new Handler(looper);
		this.listener = listener;
	}

	public void request(final String method, List<NameValuePair> params, Map cookies, Map headers) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRpcError(ERROR_TYPE_NETWORK, -1, "no account server for " + method, null);
				}
			}
		});
	}
}
