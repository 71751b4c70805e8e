/*
 * A single-line text bubble meant to sit inside a RelativeLayout. The constructor styles it, fixes
 * its height at 33.5dp and hides it. showAt later places it through its top and left margins and
 * sets its text. showAt does not change visibility, so making the bubble visible is left to the
 * caller.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayUtils;

public class BubbleView extends LinearLayout {

	private static final String LOG_TAG = "BubbleView";
	private TextView textView;
	private ResourceLoader resourceLoader;
	private Activity activity;
	public BubbleView(Activity activity) {
		super(activity);

		this.activity = activity;

		this.resourceLoader = ResourceLoader.getInstance(this.activity);

		this.resourceLoader.setBackgroundRes(this,
				-1073741819);


		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				PayUtils.dpToPx(this.activity, 33.5f));
		// -1 is RelativeLayout.TRUE, which pins the bubble to the parent's left edge so that
		// leftMargin in showAt is measured from there.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		this.setLayoutParams(layoutParams);

		android.widget.LinearLayout.LayoutParams linkLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linkLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		this.textView = new TextView(this.activity);
		this.textView.setSingleLine();
		this.textView.setLayoutParams(linkLayoutParams);

		this.textView.setTextSize(12.0f);
		this.textView.setTextColor(-2555904);

		this.addView(this.textView);

		// INVISIBLE keeps the bubble in the layout with its space and params, so showAt can move
		// it before it is shown.
		this.setVisibility(View.INVISIBLE);
	}

	public TextView getTextView() {
		return this.textView;
	}

	public void showAt(int top, int leftMargin, String text) {

		// offset is the bubble height less 10px, so topMargin = top - offset puts the bubble's
		// bottom edge 10px below top; with a 67px height, top 300 gives offset 57, topMargin 243
		// and a bottom edge at 310.
		int offset = PayUtils.dpToPx(activity, 33.5f) - 10;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
				.getLayoutParams();

		params.topMargin = top - offset;

		params.leftMargin = leftMargin;

		this.setLayoutParams(params);

		this.textView.setText(text);

		Logger.i(LOG_TAG, "params.topMargin= " + params.topMargin
				+ "params.leftMargin=" + params.leftMargin);

		Logger.i(LOG_TAG, "top= " + top + "   leftMargin=" + leftMargin
				+ "((RelativeLayout) this.getParent()).getWidth()="
				+ ((RelativeLayout) this.getParent()).getWidth()
				+ "   offset=" + offset);
	}

}
