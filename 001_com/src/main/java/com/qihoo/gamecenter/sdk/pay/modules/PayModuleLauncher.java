package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

/**
 * 账户管理页（充值、银行卡、手机、支付密码、交易记录、客服），checked_menu 指定打开的一项
 */
public class PayModuleLauncher implements PluginDispatcher.ActivityRunnable {
	private Activity activity;
	private Intent intent;
	private AccountSettingMainContentView contentView;

	@Override
	public void run(ActivityControl control, Intent intent) {
		// The control must be the Activity itself. This cast is outside the try and throws
		// otherwise.
		this.activity = (Activity) control;
		this.intent = intent;
		// If the host cannot take the control, only an error is logged.
		try {
			((ActivityControlHost) this.activity).setActivityControl(new AccountControl(control));
		} catch (Throwable e) {
			PayLogger.error("PayModuleLauncher", "error on set control ", e.toString());
		}
	}

	private class AccountControl extends BaseActivityControl {

		AccountControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// The content view is built from the launching intent, whose checked_menu picks the
			// open item.
			contentView = new AccountSettingMainContentView(activity, intent);
			activity.setContentView(contentView);
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			if (contentView != null) {
				// The header is rebuilt on every resume, after returning from any page opened from
				// here.
				contentView.resetHeader();
			}
		}

		@Override
		public void onBackPressedControl() {
			// The content view handles back first. The default back action runs only when it
			// declines.
			if (contentView != null && contentView.handleBackPress()) {
				return;
			}
			super.onBackPressedControl();
		}
	}
}
