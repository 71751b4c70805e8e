package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * The spinning ring shown over the float icon while it is dragged. FloatingIconManager calls
 * rotate on every tick of its idle timer.
 */
public class RotateIconView extends ImageView {
	private static final float STEP_DEGREES = 12.0f;

	private FloatingIconManager iconManager;
	private float degrees = 0.0f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public RotateIconView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	public void setIconManager(FloatingIconManager manager) {
		this.iconManager = manager;
	}

	/**
	 * Turns the ring one step further.
	 */
	public void rotate() {
		// The modulo keeps the angle in [0, 360); at 12 degrees a tick, 30 ticks make one full
		// turn.
		degrees = (degrees + STEP_DEGREES) % 360.0f;
		invalidate();
	}

	/**
	 * Drops the manager and resets the angle; the view is not used afterwards.
	 */
	public void release() {
		// Clears the manager and the angle.
		iconManager = null;
		degrees = 0.0f;
		setImageDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0 and there is nothing to draw.
		if (w <= 0 || h <= 0) {
			return;
		}
		// A tenth of a sixteenth of the width, but never under 2 px; a 48 px view gets a 3 px
		// line.
		float stroke = Math.max(2.0f, w / 16.0f);
		paint.setStrokeWidth(stroke);
		// The stroke is centred on the rect's edge, so insetting by it keeps the whole line inside
		// the view.
		arcRect.set(stroke, stroke, w - stroke, h - stroke);
		// A three-quarter arc whose start follows the angle reads as a spinning ring.
		canvas.drawArc(arcRect, degrees, 270.0f, false, paint);
	}
}
