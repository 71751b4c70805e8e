package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A small square check box drawn by itself; a tap turns it over before the click listener runs.
 */
public class ImageCheckBox extends View {
	private boolean checked = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageCheckBox(Context context) {
		super(context);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean getCheckedState() {
		return checked;
	}

	@Override
	public boolean performClick() {
		// The state is turned before super runs the click listener, so the listener reads the new
		// state.
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws in the top-left square of the shorter side. For example, 48x36 px gives a 36 px
		// square with a 3 px stroke (36 / 12, at least 2), set 1.5 px in so the border is not
		// clipped.
		float size = Math.min(getWidth(), getHeight());
		float stroke = Math.max(2f, size / 12f);
		float inset = stroke / 2f;
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(inset, inset, size - inset, size - inset, paint);
		if (checked) {
			paint.setColor(0xFF27AE60);
			canvas.drawLine(size * 0.2f, size * 0.5f, size * 0.42f, size * 0.72f, paint);
			canvas.drawLine(size * 0.42f, size * 0.72f, size * 0.8f, size * 0.28f, paint);
		}
	}
}
