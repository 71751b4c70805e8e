package com.qihoo.gamecenter.sdk.social.plugin.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, added over content while it loads and dismissed after.
 */
public class LoadingProgressView extends LinearLayout {
	private final TextView textView;

	/**
	 * style "default" is the spinner of normal size; any other style the small one.
	 */
	public LoadingProgressView(Context context, String style) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Fills its parent, so the spinner is centred over the whole area it covers.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ProgressBar spinner = "default".equals(style) ? new ProgressBar(context)
				: new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(spinner, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setTextColor(Color.parseColor("#FF666666"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 8dp in pixels, truncated by the cast. A density of 3.0 gives 24 px.
		params.leftMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
		addView(textView, params);
	}

	public void setLoadingText(String text) {
		textView.setText(text);
	}

	/**
	 * Hides the view and takes it out of its parent.
	 */
	public void dismiss() {
		// Hidden first, so it also disappears when its parent is not a ViewGroup. Removal lets it
		// be added again elsewhere.
		setVisibility(View.GONE);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
