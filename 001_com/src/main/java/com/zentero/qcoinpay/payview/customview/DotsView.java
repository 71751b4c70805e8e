/*
 * Draws a horizontal row of small filled dots across the view's full width at its vertical centre,
 * 5.5dp apart and 0.5dp in radius.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import com.zentero.qcoinpay.utils.PayUtils;

public class DotsView extends View {

	private Activity activity;
	private Paint paint;
	private int dotSpacing;
	private int dotRadius;

	public DotsView(Context context) {
		super(context);

		// The context must be an Activity, because it is passed to PayUtils.dpToPx; any other
		// context fails this cast.
		this.activity = (Activity)context;

		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(-4013374);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);

		dotSpacing = PayUtils.dpToPx(activity, 5.5f);
		dotRadius = PayUtils.dpToPx(activity, 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getWidth();
		if (viewWidth == 0) {
			return;
		}
		int dotNum = 0;
		float startPointX = 0;

		// One dot per spacing plus one at x = 0: a width of 100px with an 11px spacing gives
		// 100/11 + 1 = 10.09, truncated to 10 dots at x = 0, 11, up to 99.
		dotNum = (int) (viewWidth / (float) dotSpacing + 1);
		if (dotNum < 1) {
			return;
		}

		float y = getHeight() / 2.0f;
		float x = startPointX;
		for (int i = 0; i < dotNum; i++) {
			canvas.drawCircle(x, y, dotRadius, paint);
			x += dotSpacing;
		}
	}

}
