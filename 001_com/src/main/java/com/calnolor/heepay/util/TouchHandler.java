package com.calnolor.heepay.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// 点击空白处收起软键盘
public final class TouchHandler {
	private TouchHandler() {
	}

	public static void handleTouch(MotionEvent event, Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view attached to a window there is no keyboard to hide.
		if (focus == null || focus.getWindowToken() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
