package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * 倾斜显示的文字，用于代金券右下角的折扣角标
 */
public class RotateTextView extends TextView {
	private static final float DEGREES = -45F;

	public RotateTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save/restore keeps the rotation from affecting anything drawn after this view.
		canvas.save();
		// Rotates about the view's centre, so the text turns in place rather than shifting off its
		// bounds.
		canvas.rotate(DEGREES, getWidth() / 2F, getHeight() / 2F);
		super.onDraw(canvas);
		canvas.restore();
	}
}
