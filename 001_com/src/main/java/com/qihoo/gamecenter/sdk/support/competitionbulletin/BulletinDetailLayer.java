/*
 * Hosts the competition bulletin detail page inside a plugin activity. run() stores the activity
 * and intent, sets up the window and orientation, and installs BulletinActivityControl, which then
 * receives the activity's lifecycle callbacks. Creation builds a BulletinDetailWindow from intent
 * extras. The first window-focus event checks the url and shows the window. Back presses step back
 * through web history before closing, and destroy releases the window. run() must come first,
 * because every control callback reads the activity and intent fields it assigns.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * @note 游戏中心赛事公告详情窗口最外层
 */
public class BulletinDetailLayer implements PluginDispatcher.ActivityRunnable {

	private Activity activity;
	BulletinDetailWindow detailWindow;
	private boolean opened = false;
	private Intent intent;

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		// Kept in fields because the inner control and loadContentUrl read both after run returns.
		activity = (Activity) activityControl;
		this.intent = intent;
		// Window features have to be requested before content is set, which is why this happens
		// here rather than in onCreateControl, where setContentView is called.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		SupportUtils.setScreenOrientation(false, activity);
		
		// If the host activity does not implement ActivityControlHost, the cast fails and the
		// error is only logged, so no control is installed and no detail window is ever built.
		try {
			((ActivityControlHost)activity).setActivityControl(new BulletinActivityControl(activityControl));
		} catch (Throwable e) {
			SupportLogger.error("BulletinDetailLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * @note 加载赛事活动公告详情页url
	 */
	private void loadContentUrl() {
		// An empty or missing url shows a toast and finishes the activity before any layout is
		// built.
		String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			ToastUtil.show(activity, "参数错误，得到的url为空");
			activity.finish();
			return ;
		}
		
		// show() sizes the layout from the view's measured width and height, so it is called only
		// after the window has focus.
		detailWindow.show();
	}

	private class BulletinActivityControl extends BaseActivityControl {

		public BulletinActivityControl(ActivityControl activityControl) {
			super(activityControl);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			
			//未指定背景图片时去掉窗口背景
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}
			
			detailWindow = new BulletinDetailWindow(activity, 
					intent.getStringExtra("frame_pic"), 
					intent.getStringExtra("cls_normal"), 
					intent.getStringExtra("cls_press"), 
					intent.getStringExtra("url"), 
					intent.getBooleanExtra("hide_bottom_bar", false));
			activity.setContentView(detailWindow);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Releases the bottom bar, the WebView and cookies held by the window.
			detailWindow.destroy();
		}

		@Override
		public void onBackPressedControl() {
			// The page's own history is consumed first; the activity closes only when the WebView
			// cannot go back.
			if (detailWindow.handleBack()) {
				return;
			}
			super.onBackPressedControl();
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// The opened flag limits loading to the first focus gain, so later focus changes
			// (dialogs, returning to the app) do not rebuild the layout a second time.
			if (opened) {
				return;
			}
			loadContentUrl();
			opened = true;
		}

	}
}
