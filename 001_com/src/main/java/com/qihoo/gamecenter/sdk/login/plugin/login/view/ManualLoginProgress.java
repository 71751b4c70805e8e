package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;

/**
 * The busy layer of the login screen: a spinner with a message over a dimmed screen that takes
 * every touch while it shows.
 */
public class ManualLoginProgress extends RelativeLayout {
	/**
	 * Only logged.
	 */
	private final String requestTag;
	private final TextView messageView;

	public ManualLoginProgress(Activity activity, String requestTag) {
		super(activity);
		this.requestTag = requestTag;
		// Translucent black (alpha 0x66) dims the panels below.
		setBackgroundColor(0x66000000);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		int pad = RequestParams.dipToPx(activity, 16);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(RequestParams.dipToPx(activity, 6));
		box.setBackgroundDrawable(bg);

		ProgressBar spinner = new ProgressBar(activity);
		int size = RequestParams.dipToPx(activity, 28);
		box.addView(spinner, new LinearLayout.LayoutParams(size, size));

		messageView = new TextView(activity);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		messageView.setPadding(RequestParams.dipToPx(activity, 12), 0, 0, 0);
		box.addView(messageView);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, lp);
		// Hidden until show. While it is GONE it takes no touches.
		setVisibility(View.GONE);
	}

	/**
	 * Shows the layer, in front of the screen's panels, with the message.
	 */
	public void show(String message) {
		Logger.debug("ManualLoginProgress", "show, request tag: ", requestTag);
		// A null message shows no text.
		messageView.setText(null == message ? "" : message);
		setVisibility(View.VISIBLE);
		// Raises the layer above panels added after it, so it covers them.
		bringToFront();
	}

	public void showProgress(String message) {
		show(message);
	}

	/**
	 * hideProgress and dismiss both lead here.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideProgress() {
		hide();
	}

	public void dismiss() {
		hide();
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the panels below take no touch while the layer shows
		return isShowing();
	}
}
