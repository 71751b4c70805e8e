package com.qihoo.gamecenter.sdk.login.plugin.sms.appstore;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;

/**
 * Binds the app store's account service, the sign-in service an installed app store offers the
 * games on the phone. That service can't be had in this build: bind answers, on the main
 * thread, as a binding that failed (no name, no binder, no app store), and appVersion stays 0,
 * no app store.
 */
public class ServiceConnector {
	private static final String TAG = "Plugin.ServiceConnector";

	/** the version of the app store last bound; 0 while none is */
	public static int appVersion = 0;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ServiceListener listener;

	/**
	 * Hears the outcome of bind: the service's name, binder and app store when it was bound,
	 * all null when it could not be; and, later, that a bound service went away.
	 */
	public interface ServiceListener {
		void onServiceConnected(ComponentName name, IBinder service, AppStoreService appStoreService);

		void onServiceDisconnected(ComponentName name);
	}

	public ServiceConnector(Context context) {
		this.context = context;
	}

	public void bind(ServiceListener serviceListener) {
		this.listener = serviceListener;
		Logger.debug(TAG, "the app store's account service is not available");
		appVersion = 0;
		// Posted, so bind returns before the listener hears. The listener is read when the post
		// runs, so an unbind before then silences it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ServiceListener l = listener;
				if (null != l) {
					// All nulls are how a binding that failed is reported.
					l.onServiceConnected(null, null, null);
				}
			}
		});
	}

	/**
	 * Forgets the listener; nothing is bound, so nothing else is left to release.
	 */
	public void unbind() {
		listener = null;
	}
}
