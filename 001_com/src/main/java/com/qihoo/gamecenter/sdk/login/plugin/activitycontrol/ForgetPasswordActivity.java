package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginUrlBuilder;

/**
 * The account service's page for finding a lost password, for the account of the intent's
 * "login_name" (or "register_name") when one is given.
 */
public class ForgetPasswordActivity implements PluginDispatcher.ActivityRunnable {

	@Override
	public void run(ActivityControl control, Intent intent) {
		// login_name wins whenever it is present, even if empty; register_name is read only when
		// login_name is absent.
		String account = intent.getStringExtra("login_name");
		if (null == account) {
			account = intent.getStringExtra("register_name");
		}
		// The control is the host activity, so it serves as the Context. Landscape is the default
		// when "screen_orientation" is absent.
		WebPageControl.install(control, LoginUrlBuilder.buildFindPwdUrl((android.content.Context) control,
				account), intent.getBooleanExtra("screen_orientation", true));
	}
}
