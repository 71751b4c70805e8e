package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;

/**
 * The backgrounds of the login panels: the white rounded panel, and the input row (white with a
 * grey border).
 */
public class BackgroundDrawables {

	/** a new panel background */
	public static Drawable getBackground(Activity activity) {
		// Every call returns a new drawable, so views never share its state such as bounds or
		// alpha.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadius(RequestParams.dipToPx(activity, 6));
		return drawable;
	}

	/**
	 * Both get and getBackgroundDrawable lead to getBackground.
	 */
	public static Drawable get(Activity activity) {
		return getBackground(activity);
	}

	public static Drawable getBackgroundDrawable(Activity activity) {
		return getBackground(activity);
	}

	/** a new input row background */
	public static Drawable createInputBackground(Activity activity) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		// At least 1 px, so the border still shows where dipToPx answers 0 for 1 dp.
		drawable.setStroke(Math.max(1, RequestParams.dipToPx(activity, 1)), 0xFFCCCCCC);
		drawable.setCornerRadius(RequestParams.dipToPx(activity, 3));
		return drawable;
	}

	public static Drawable getInputBackground(Activity activity) {
		return createInputBackground(activity);
	}
}
