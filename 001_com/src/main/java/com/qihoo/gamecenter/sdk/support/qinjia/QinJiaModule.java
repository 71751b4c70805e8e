/*
 * Runs when the plugin dispatcher launches this module: it casts the ActivityControl to an
 * Activity, calls closeSdk (which shows the chat window unless enabled), then finishes the
 * activity.
 */
package com.qihoo.gamecenter.sdk.support.qinjia;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class QinJiaModule implements PluginDispatcher.ActivityRunnable {
	public QinJiaModule() {
	}

	@Override
	public void run(final ActivityControl activity, Intent intent) {
		SupportLogger.info("ImQinJiaModule", "start qinjia");

		Activity newActivity = (Activity)activity;
		QinJiaController.closeSdk();

		newActivity.finish();
	}
}
