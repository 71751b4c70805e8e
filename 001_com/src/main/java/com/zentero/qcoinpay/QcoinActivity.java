/*
 * Hosts one page object per activity: onCreate builds the class named in the "pagetype" extra
 * through its QcoinActivity constructor, falling back to PayAct when the extra is empty. Creation,
 * resume, destroy, finish, configuration changes and key presses are then forwarded to that page.
 * The window background follows the orientation on creation and on each configuration change.
 */
package com.zentero.qcoinpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestLifecycleManager;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * SDK统一入口页面，外部用户所有调用都通过QcoinUtil
 * 
 */
public class QcoinActivity extends RootActivity {

	private final static String TAG2 = "QcoinActivity";

	private ActView pageView;

	String pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateWindowBackground(PayUtils.getOrientedConfiguration(this));
		// 初始化loadlibrary的Context
		LoadLib.loadlib(this);
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		pageType = bundle.getString("pagetype");
		if (TextUtils.isEmpty(pageType)) {
			pageType = PayAct.class.getName();
		}
		try {
			// Any failure here, such as an unknown class name or a class without this constructor,
			// is only logged.
			pageView = (ActView) Class.forName(pageType)
					.getConstructor(QcoinActivity.class).newInstance(this);
			pageView.onCreate(savedInstanceState);
		} catch (Exception e) {
			Logger.e(TAG2, "Exception", e);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		pageView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pageView.onDestroy();
		RequestLifecycleManager.release(this);
		Logger.e(TAG2, "attemp to gc");
	}

	@Override
	public void finish() {
		// super.finish() runs first, so the activity has left ActPageStack before the page's
		// onFinish hook runs.
		super.finish();
		pageView.onFinish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Logger.e(TAG2, "pageType = " + pageType);
		Logger.e(TAG2, "finalize");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWindowBackground(newConfig);
		// The window uses the raw configuration, while the page receives the one returned by
		// PayUtils.fixOrientation.
		pageView.onConfigurationChanged(PayUtils.fixOrientation(this,
				newConfig));
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return pageView.onKeyDown(keyCode, event);
	}

	public void updateWindowBackground(final Configuration newConfig) {
		int color = Color.TRANSPARENT;
		// Undefined orientations get the same colour as portrait; only landscape switches to
		// white.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			color = 0xfff4f4f4;
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			color = Color.WHITE;
			break;

		default:
			color = 0xfff4f4f4;
			break;
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(color));
	}
}
