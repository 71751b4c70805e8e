package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 插件分发器
 * 
 * A Dispatcher of a plugin, with the two kinds of work it hands a function code to.
 */
public interface PluginDispatcher extends Dispatcher {

	/**
	 * A screen, run in the host activity. It usually sets its own control on the host through
	 * ActivityControlHost.setActivityControl.
	 */
	public interface ActivityRunnable {

		/**
		 * @param control
		 *            the host activity
		 * @param intent
		 *            the intent the host was started with
		 */
		public default void run(ActivityControl control, Intent intent) {
			// The cast needs the host to be a PluginActivity; any other ActivityControl throws
			// ClassCastException here.
			run((PluginActivity) control, intent);
		}

		/**
		 * The same call for screens written against the host's class. A screen implements one of
		 * the two; each one hands over to the other.
		 */
		public default void run(PluginActivity plugin, Intent intent) {
			run((ActivityControl) plugin, intent);
		}
	}

	/**
	 * A job without a screen; it reports its result to the callback.
	 */
	public interface DispatcherListener {

		/**
		 * Gets a Context but no host activity, so its result reaches the caller only through
		 * callback.
		 */
		public void dispatch(Context context, Intent intent, IDispatcherCallback callback);
	}
}
