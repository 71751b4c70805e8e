package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Tells how much of the screen the system bars take from an activity's window.
 */
public class FloatIconHelper {

	/**
	 * 0 when no system bar takes height (full screen), 1 when both the status bar and the
	 * navigation bar do, 2 when only one of them does.
	 */
	public static int getDisplayMode(Activity activity) {
		if (null == activity || null == activity.getWindow()) {
			return 0;
		}
		View decor = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		decor.getWindowVisibleDisplayFrame(frame);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// A visible frame starting below y 0 means a status bar takes the top.
		boolean statusBar = frame.top > 0;
		// The visible frame ends above the bottom of the screen while a navigation bar is shown.
		int screenHeight = Math.max(dm.heightPixels, decor.getHeight());
		// An empty frame (bottom 0) is not taken as a navigation bar.
		boolean navigationBar = frame.bottom > 0 && frame.bottom < screenHeight;
		if (statusBar && navigationBar) {
			return 1;
		}
		if (statusBar || navigationBar) {
			return 2;
		}
		return 0;
	}
}
