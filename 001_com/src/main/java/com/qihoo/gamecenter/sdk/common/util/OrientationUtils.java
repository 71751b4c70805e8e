package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 横竖屏设置
 */
public class OrientationUtils {

	/**
	 * @param landscape
	 *            extra "screen_orientation": true for landscape, false for portrait; either way
	 *            the sensor may turn the screen over
	 */
	public static void setOrientation(boolean landscape, Activity activity) {
		// A null activity leaves the orientation as it is.
		if (activity == null) {
			return;
		}
		// The SENSOR_ values allow both landscape, or both portrait, ways up.
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
}
