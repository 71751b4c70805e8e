package com.qihoo.gamecenter.sdk.common.web.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

/**
 * Keeps the Wi-Fi and mobile data switches of the "page can't be opened" view in step with the
 * system, while registered.
 */
public class NetworkController extends BroadcastReceiver {

	private final NotOpenView view;
	private Context context;

	public NetworkController(NotOpenView view) {
		this.view = view;
	}

	public void register(Context ctx) {
		// One registration at a time. A second register is ignored, so the receiver is never
		// registered twice and the stored context is the one to unregister from.
		if (ctx == null || context != null) {
			return;
		}
		context = ctx;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		ctx.registerReceiver(this, filter);
	}

	public void unregister() {
		if (context == null) {
			return;
		}
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			CommonLogger.error("NetworkController", "unregister", e);
		}
		// Cleared so register can be called again.
		context = null;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (view != null) {
			// The intent is not read; any change refreshes both switches. Both actions are sticky
			// broadcasts, so this also runs soon after register.
			view.refreshSwitchStates();
		}
	}
}
