package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Handler;

/**
 * The account service client used by the SDK, one per application: {@link BasicWsApi} plus the
 * per-application logout.
 */
public class WsApi extends BasicWsApi {

	private static WsApi instance = null;

	private WsApi(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * The shared client. A handler given here replaces the one of an earlier call, and a request
	 * builder replaces the default one; null keeps what the client has.
	 */
	public static synchronized WsApi get(Context context, Handler handler, RequestBuilder builder) {
		// Only the first call's context is used. It is turned into the application context so the
		// singleton does not hold an activity, and falls back to the given context if that is
		// null.
		if (null == instance) {
			Context appContext = (null == context) ? null : context.getApplicationContext();
			instance = new WsApi(null == appContext ? context : appContext, handler);
		} else if (null != handler) {
			// A null handler on a later call keeps the current one. On the first call a null
			// handler is passed to the constructor as is.
			instance.handler = handler;
		}
		if (null != builder) {
			instance.requestBuilder = builder;
		}
		return instance;
	}

	/**
	 * Ends the application's session of the user: a logout with the ticket and no password.
	 */
	public boolean logout4app(String uid, String tkt, String appId, OnCommonListener listener) {
		return logout(uid, tkt, null, appId, listener);
	}
}
