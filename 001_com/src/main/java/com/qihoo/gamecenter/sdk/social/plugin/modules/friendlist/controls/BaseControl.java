package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;

/**
 * A social screen in the host activity: a 48dp title bar (back, title, views a screen adds on
 * the right) above the screen's own content.
 */
public abstract class BaseControl extends BaseActivityControl {
	/** The host activity. */
	public final Activity activity;
	/** The intent the screen was started with. */
	public final Intent intent;

	private TextView titleView;
	private LinearLayout titleBarViews;

	public BaseControl(ActivityControl control, Intent intent) {
		super(control);
		// The control must be an Activity, or construction throws ClassCastException.
		this.activity = (Activity) control;
		this.intent = intent;
	}

	/**
	 * The content under the title bar, built once when the screen is created.
	 */
	protected abstract View onCreateContentView(Context context);

	/**
	 * Called once the screen is shown.
	 */
	protected void onAfterShow() {
	}

	/**
	 * The back button of the title bar closes the screen.
	 */
	protected void onCloseControl() {
		// Finishes the whole host activity, not just this screen.
		activity.finish();
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// The title bar is built first, so setTitle and addTitleBarView work from
		// onCreateContentView. Before onCreateControl runs, both fields are null.
		root.addView(createTitleBar(activity), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, FriendsUtils.dpToPx(activity, 48)));
		// Zero height with weight 1 gives the content all the height below the 48dp bar.
		root.addView(onCreateContentView(activity), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		// Runs after setContentView, so the views are already attached.
		onAfterShow();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Adds a view at the right end of the title bar.
	 */
	public void addTitleBarView(View view) {
		titleBarViews.addView(view);
	}

	private View createTitleBar(Context context) {
		FrameLayout bar = new FrameLayout(context);
		bar.setBackgroundColor(Color.parseColor("#ff7e00"));

		// This is android.widget.TextView, the imported class, not the package's own TextView.
		TextView back = new TextView(context);
		back.setText("<");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseControl();
			}
		});
		bar.addView(back, new FrameLayout.LayoutParams(FriendsUtils.dpToPx(context, 48),
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		// Centred over the whole bar, not between the back button and the right-hand views, so a
		// long title can run under them.
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setSingleLine(true);
		bar.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		titleBarViews = new LinearLayout(context);
		titleBarViews.setOrientation(LinearLayout.HORIZONTAL);
		titleBarViews.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(titleBarViews, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		return bar;
	}
}
