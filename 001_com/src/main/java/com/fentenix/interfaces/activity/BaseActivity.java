/*
 * Base activity for the SDK screens. On creation it hides the title bar and locks the orientation
 * from the "mark_landscape" preference. It also registers itself with ActivityManager. It offers
 * helpers to tear down every tracked screen with the account, view and cashier caches, show or
 * hide the soft keyboard, and show a centred toast.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.confighelper.PreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	PreferencesHelper preferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses should call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		// 获得配置文件中横竖屏信息
		SharedPreferences sharedPreferences = getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
		// A missing key defaults to 1, so only an explicit 0 gives landscape; any other value
		// gives portrait.
		int mark = sharedPreferences.getInt("mark_landscape", 1);
		if (mark == 0) {
			// 强制为横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// 强制为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		preferencesHelper = new PreferencesHelper(this);

		// 将Activity添加到ActivityManager中便于管理
		ActivityManager.getInstance().addActivity(this);
		if (ActivityManager.listActivity != null) {
			ActivityManager.listActivity.add(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finishes all tracked activities first, then clears the account, view-info and cashier
	 * caches.
	 */
	public void finishFullPyaHub() {
		ActivityManager.getInstance().finishAllActivity();
		AccountCacheHelper.getInstance().destroy();
		ViewInfoCache.destroy();
		Cashier.destroy();
	}

	/**
	 * 
	 * @param editTxt
	 *            : 需要获得焦点，并且现实软键盘的控件
	 */
	public void showSoftKeyBoard(final EditText editTxt) {
		editTxt.setFocusable(true);
		editTxt.setFocusableInTouchMode(true);
		editTxt.requestFocus();
		// 显示软键盘
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editTxt.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editTxt, 0);
			}
		}, 200);
	}

	/**
	 * 关闭软键盘
	 */
	public void closedSoftKeyBoard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param toastMessage
	 *            toast显示的信息
	 * 
	 */
	public void showToastAtCenter(String toastMessage) {
		// The application context keeps the toast from holding on to this activity while it is
		// shown.
		Toast mToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
}
