package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

/**
 * 支付页的滚动容器：高度变小（如弹出软键盘）时，把获得焦点的输入框滚动到可见区域
 */
public class PayScrollView extends ScrollView {

	public PayScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Growing or unchanged height needs no scrolling.
		if (h >= oldh) {
			return;
		}
		final View focused = findFocus();
		if (focused == null || focused == this) {
			return;
		}
		// Posted so the scroll is computed against the layout for the new size, not during the
		// size change.
		post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				focused.getDrawingRect(rect);
				// computeScrollDeltaToGetChildRectOnScreen expects the rect in this view's
				// coordinates, not the focused view's.
				offsetDescendantRectToMyCoords(focused, rect);
				int delta = computeScrollDeltaToGetChildRectOnScreen(rect);
				if (delta != 0) {
					smoothScrollBy(0, delta);
				}
			}
		});
	}
}
