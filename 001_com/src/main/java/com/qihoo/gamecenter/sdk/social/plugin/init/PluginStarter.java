package com.qihoo.gamecenter.sdk.social.plugin.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.support.launch.PrefetchTask;

/**
 * The newer start of the plug-in's work after a login: the support module's prefetch is queued
 * on the UI thread, so it runs after the login result has been handed back.
 */
public class PluginStarter {

	public static void start(final Context context) {
		SocialLog.log("PluginStarter", "start Entry!");
		// Posting defers the prefetch to a later message even when start is called on the UI
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The prefetch gets no intent and no callback.
				new PrefetchTask().dispatch(context, null, null);
			}
		});
	}
}
