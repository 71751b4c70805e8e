/*
 * Shows the pay-password setup window in an activity that the plugin dispatcher hands over. run
 * stores the activity and intent, sets the orientation from the current configuration, and
 * installs an inner control. That control builds the window on create, calls its setup once on the
 * first focus change, and on destroy returns the stored pay_pwd_switch value as the activity
 * result. Any Throwable while installing the control is logged and swallowed.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class SetPayPwdLauncher implements PluginDispatcher.ActivityRunnable {
	private Activity activity;
	private Intent intent;
	private QihooSetPayPwdWindow passwordWindow;
	/**
	 * Ensures setup runs only once, although focus changes can arrive many times.
	 */
	private boolean isWindowShown = false;

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = ((Activity) control);
		this.intent = intent;

		// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so the current landscape
		// state is applied.
		SupportUtils.setScreenOrientation(
				this.activity.getResources().getConfiguration().orientation == 2,
				this.activity);
		try {
			((ActivityControlHost) this.activity)
					.setActivityControl(new SetPayPwdControl(control));
		} catch (Throwable localError) {
			SupportLogger.error("", "error on set control",
					localError.getLocalizedMessage());
			localError.printStackTrace();
		}
	}

	class SetPayPwdControl extends BaseActivityControl {

		public SetPayPwdControl(ActivityControl baseControl) {
			super(baseControl);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Clears the window background before the password window becomes the content.
			SetPayPwdLauncher.this.activity.getWindow().setBackgroundDrawable(
					null);
			SetPayPwdLauncher.this.passwordWindow = new QihooSetPayPwdWindow(
					SetPayPwdLauncher.this.activity, intent);
			SetPayPwdLauncher.this.activity
					.setContentView(SetPayPwdLauncher.this.passwordWindow);
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			if (isWindowShown) {
				return;
			}
			// Runs on first focus, after the window is attached, rather than in onCreateControl.
			SetPayPwdLauncher.this.passwordWindow.setup();
			isWindowShown = true;
		}

		@Override
		public void onDestroyControl() {
			Intent intent = new Intent();
			// Reads the switch that the recharge path in PayFloaterPresenter stores as 1, and
			// returns it with result code 0 before the base teardown runs.
			int pwdSwitch = PreferenceUtil.getInt(activity, "pay_pwd_switch");
			intent.putExtra("pay_pwd_switch", pwdSwitch);
			activity.setResult(0, intent);
			super.onDestroyControl();
		}
	}
}
