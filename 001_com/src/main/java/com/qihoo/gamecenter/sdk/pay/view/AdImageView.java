package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 广告图片：宽度占满时按图片的宽高比确定高度
 */
public class AdImageView extends ImageView {

	public AdImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		setAdjustViewBounds(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Falls back to normal measuring when there is no image, no intrinsic width, or no usable
		// width. This also avoids dividing by zero below.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || width <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Integer arithmetic, truncated. A width of 1080 with a 720x240 image gives 1080*240/720 =
		// 360.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
