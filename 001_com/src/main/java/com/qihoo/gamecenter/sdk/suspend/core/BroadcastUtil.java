/*
 * Helpers for the local stat broadcast. One side registers a receiver for a fixed action. The
 * other sends that action with package and event extras. A null context or receiver, or an empty
 * package or event, makes each call return without doing anything.
 */
package com.qihoo.gamecenter.sdk.suspend.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class BroadcastUtil {

	public static void registerReceiver(Context context,
	        BroadcastReceiver receiver) {
		if ((context == null) || (receiver == null)) {
			return;
		}
		try {
			IntentFilter floatIntent = new IntentFilter();
			floatIntent.addAction("360floatsdk.stat.action");
			// Registration errors are caught and printed, so callers never see them.
			context.registerReceiver(receiver, floatIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendStatBroadcast(String packname, String event,
	        Context context) {
		if (TextUtils.isEmpty(packname) || TextUtils.isEmpty(event)
		        || (null == context)) {
			return;
		}
		Intent intent = new Intent("360floatsdk.stat.action");
		// setPackage limits delivery to receivers in that package, so the same string both targets
		// and tags the event.
		intent.setPackage(packname);
		intent.putExtra("360floatsdk.stat.action.param.pkgname", packname);
		intent.putExtra("360floatsdk.stat.action.param.event", event);
		context.sendBroadcast(intent);
	}

	public static void unregisterReceiver(Context context,
	        BroadcastReceiver receiver) {
		if ((context == null) || (receiver == null)) {
			return;
		}
		try {
			// Unregistering a receiver that is not registered throws, and the catch below keeps
			// that from reaching callers.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
