package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers receivers for the login-finished broadcast ("action_login_finish"), which carries the
 * boolean extra "login_success".
 */
public class ReceiverRegistrar {

	public static void register(Context context, BroadcastReceiver receiver) {
		if (null == context || null == receiver) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login_finish");
		// Registered with no permission and no handler, so onReceive runs on the main thread.
		context.registerReceiver(receiver, filter);
	}

	/**
	 * A receiver that is not registered is ignored.
	 */
	public static void unregister(Context context, BroadcastReceiver receiver) {
		// A null context or receiver does nothing.
		if (null == context || null == receiver) {
			return;
		}
		try {
			// The platform throws IllegalArgumentException for a receiver that was never
			// registered.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}
}
