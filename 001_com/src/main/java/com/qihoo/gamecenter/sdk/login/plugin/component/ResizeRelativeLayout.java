package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The root of the login screens. When its height changes (the soft keyboard opens or closes) it
 * lays its children out again, so the centred panel stays in view.
 */
public class ResizeRelativeLayout extends RelativeLayout {

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An old height of 0 is the first layout and needs no second pass. The relayout is posted
		// so it runs after the current layout pass ends.
		if (h != oldh && oldh != 0) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
