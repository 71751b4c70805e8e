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
 * 代金券使用说明页
 */
public class MobileBindLauncher implements PluginDispatcher.ActivityRunnable {
	private Activity activity;
	private Intent intent;
	private QihooCouponRuleWindow window;
	private boolean windowShown = false;

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		// A failure here is only logged, including a host that is not an ActivityControlHost. The
		// cast to Activity above is outside this catch.
		try {
			((ActivityControlHost) this.activity).setActivityControl(new WindowControl(control));
		} catch (Throwable e) {
			PayLogger.error("MobileBindLauncher", "error on set control ", e.toString());
		}
	}

	private class WindowControl extends BaseActivityControl {

		WindowControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Removes the window background, so the content view is drawn with no default
			// background underneath.
			activity.getWindow().setBackgroundDrawable(null);
			window = new QihooCouponRuleWindow(activity, intent);
			activity.setContentView(window);
		}

		/**
		 * 窗口尺寸确定后才能布局
		 */
		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// windowShown limits initView to one call, because focus changes again every time the
			// window loses and regains focus.
			if (!windowShown && window != null) {
				window.initView();
				windowShown = true;
			}
		}
	}
}
