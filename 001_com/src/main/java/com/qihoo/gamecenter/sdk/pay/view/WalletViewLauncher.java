package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

/**
 * 360币充值页
 */
public class WalletViewLauncher implements PluginDispatcher.ActivityRunnable {
	private Activity activity;
	private Intent intent;
	private QihooBiWindow window;
	private boolean windowShown = false;

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		// A failure here is only logged. The cast to Activity above runs outside this catch.
		try {
			((ActivityControlHost) this.activity).setActivityControl(new WalletControl(control));
		} catch (Throwable e) {
			PayLogger.error("WalletViewLauncher", "error on set control ", e.toString());
		}
	}

	private class WalletControl extends BaseActivityControl {

		WalletControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Removes the window background, so QihooBiWindow is drawn with nothing underneath.
			activity.getWindow().setBackgroundDrawable(null);
			window = new QihooBiWindow(activity, intent);
			activity.setContentView(window);
		}

		/**
		 * 窗口尺寸确定后才能布局
		 */
		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// initView runs once, on the first focus change after the window is created.
			if (!windowShown && window != null) {
				window.initView();
				windowShown = true;
			}
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			// Every result is forwarded whatever its request code. Results arriving before
			// onCreateControl have no window and are dropped.
			super.onActivityResultControl(requestCode, resultCode, data);
			if (window != null) {
				window.setOnresult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onBackPressedControl() {
			// Before initView, back leaves as usual. After it, back only opens the window's exit
			// dialog.
			if (window != null && windowShown) {
				window.showExitDialog();
			} else {
				super.onBackPressedControl();
			}
		}
	}
}
