package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;

/**
 * The account service's web page named by the intent's "url" (for example the check of a locked
 * account), shown in the SDK with the session's login.
 */
public class LoginLockCheckActivity implements PluginDispatcher.ActivityRunnable {

	@Override
	public void run(ActivityControl control, Intent intent) {
		// A missing "url" makes the page close at once and answer {"errno":0}. Landscape is the
		// default.
		WebPageControl.install(control, intent.getStringExtra("url"),
				intent.getBooleanExtra("screen_orientation", true));
	}
}
