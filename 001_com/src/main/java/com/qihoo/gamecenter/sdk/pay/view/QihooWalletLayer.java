/*
 * Hosts the wallet screen inside an SDK host activity. `run` stores the activity and its intent,
 * sets the screen orientation and installs a `WalletActivityControl`, which then receives the
 * host's lifecycle calls. `onCreateControl` builds the `QihooWalletWindow` as the content view.
 * The first focus change shows that window once. Back presses either close its popup menu or ask
 * to exit. A new intent carrying one of two action codes opens a blocking dialog that reports the
 * result and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class QihooWalletLayer implements PluginDispatcher.ActivityRunnable {
	/**
	 * Set in `run` and read later by the inner control and `showCallbackDialog`, so `run` must
	 * come before any lifecycle callback.
	 */
	private Activity activity;
	private Intent intent;
	private QihooWalletWindow walletWindow;
	/**
	 * Never reset, so only the first window-focus change shows the wallet window.
	 */
	private boolean walletShown = false;
	
	@Override
	public void run(ActivityControl activity, Intent intent) {
		// This cast sits outside the try, so a control that is not an `Activity` throws here
		// instead of being logged.
		this.activity = (Activity) activity;
		this.intent = intent;
		SupportUtils.setScreenOrientation(false, this.activity);
		// If the host does not implement `ActivityControlHost`, the `ClassCastException` is logged
		// and no wallet control is installed.
		try {
			((ActivityControlHost) this.activity).setActivityControl(new WalletActivityControl(activity));
		} catch (Throwable e) {
			SupportLogger.error("QihooWalletLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	class WalletActivityControl extends BaseActivityControl {
		public WalletActivityControl(ActivityControl activity) {
			super(activity);
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.getWindow().setBackgroundDrawable(null);
			// Uses the intent saved by `run`.
			walletWindow = new QihooWalletWindow(activity, intent);
			activity.setContentView(walletWindow);
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}
		
		@Override
		public void onBackPressedControl() {
			// When the window or its popup menu is null, this method does nothing, because `super`
			// is not called.
			if (walletWindow != null) {
				PopupMenuViewold popupMenu = walletWindow.getPopupMenu();
				if (popupMenu != null) {
					if (popupMenu.getVisibility() == View.VISIBLE) {
						popupMenu.hide();
					} else {
						walletWindow.showExitDialog();
					}
				}
			}
		}
		
		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}
		
		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			if (walletShown) {
				return;
			}
			// Relies on `onCreateControl` having already created `walletWindow`.
			walletWindow.show();
			walletShown = true;
		}
		
		@Override
		public void onNewIntentControl(Intent intent) {
			if (intent == null) {
				return;
			}
			// A missing extra gives -1, which matches neither code, so no dialog appears.
			int code = intent.getIntExtra("action_code", -1);
			String title = intent.getStringExtra("action_title");
			if (code == 4010201 || code == 4009911) {
				showCallbackDialog(code, title);
			}
			super.onNewIntentControl(intent);
		}
	}
	
	private final void showCallbackDialog(final int code, final String title) {
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(0);
		dialog.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(code));
				activity.finish();
			}
		}, -1073741695, -1073741693);
		// The user cannot dismiss the dialog any other way, so the callback fires only through the
		// button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDefaultSize(false);
		dialog.setMessageWithGravity("登录已失效,请重新登录", Gravity.CENTER, new FrameLayout.LayoutParams(
				DisplayUtil.dipToPx(activity, 310.0F), FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.setBackgroundStyle(-1073741729);
		dialog.show();
		// If the dialog could not be shown, the same result is sent at once. The activity is
		// finished unless it is already finishing, and the dispatcher's last activity is cleared.
		if (dialog.isShowFailed()) {
			((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(code));
			if (this.activity != null && !this.activity.isFinishing()) {
				this.activity.finish();
			}
			DispatcherPay.clearLastActivity();
		}
	}
}
