package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;

/**
 * Sizes of the float icon in pixels.
 */
public class FloatIconDimens {
	private static final float ICON_SIZE_DP = 50.0f;
	private static final float EDGE_SIZE_DP = 20.0f;

	/**
	 * Width and height of the icon window.
	 */
	public static int getIconSize(Context context) {
		return toPx(context, ICON_SIZE_DP);
	}

	/**
	 * The part of the icon that may lie past the screen edge when it rests there; half of it is
	 * hidden on each side.
	 */
	public static int getEdgeSize(Context context) {
		return toPx(context, EDGE_SIZE_DP);
	}

	static int toPx(Context context, float dp) {
		// Rounds to the nearest pixel: 50 dp at density 1.33 gives 66.5 + 0.5, truncated to 67.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
