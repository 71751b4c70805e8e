/*
 * A full-screen overlay that dims the screen except for a horizontal band near an anchor, and
 * stretches a guide image across that band. The constructor picks the image for the current
 * orientation and leaves the view hidden. showGuide computes the band on the calling thread and
 * renders the dimming bitmap on a worker thread. It then posts back through a Handler, so only the
 * posting thread touches maskDrawable and the child views. hide clears everything and nulls
 * guideDrawable, which the posted step checks so it can discard a mask that arrives late.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;

public class ShareGuideView extends FrameLayout
{
	private Drawable guideDrawable;
	/**
	 * Owned by this view once installed; its bitmap is recycled by hide or, if hide ran first, by
	 * the posted step.
	 */
	private BitmapDrawable maskDrawable;

	public ShareGuideView(Context context)
	{
		super(context);

		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 横屏与竖屏使用不同的引导图
		int orientation = getResources().getConfiguration().orientation;
		// Orientation is read once here, so a later rotation keeps the image chosen at
		// construction.
		boolean isLandScape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

		guideDrawable = DrawableLoader.getInstance(context).getDrawable(isLandScape ? 67108914 : 67108913);

		setVisibility(View.GONE);
	}
	
	/**
	 * The mask bitmap is built on a background thread; the view is updated through a
	 * Handler, which must be created on the UI thread here so the post lands there.
	 */
	public void showGuide(final Rect anchorRect, final Rect frameRect)
	{
		final Handler handler = new Handler();
		// Computed on the caller's thread; the worker and the posted step only read the resulting
		// Rect.
		final Rect guideRect = computeGuideRect(anchorRect, frameRect);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The mask is handed over on the UI thread; if hide() already ran, it is dropped.
				final BitmapDrawable mask = createMaskDrawable(guideRect, frameRect);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (null == guideDrawable)
						{
							Bitmap bitmap = mask.getBitmap();
							if (null != bitmap && !bitmap.isRecycled())
								bitmap.recycle();
							return;
						}
						maskDrawable = mask;
						applyGuide(guideRect, frameRect);
					}
				});
			}
		}).start();
	}
	
	public void hide()
	{
		setVisibility(View.GONE);
		// The background is cleared before the bitmap is recycled, so the view stops referencing
		// it.
		setBackgroundDrawable(null);
		removeAllViews();
		if (null != maskDrawable)
		{
			Bitmap bitmap = maskDrawable.getBitmap();
			if (null != bitmap)
			{
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
			maskDrawable = null;
		}
		guideDrawable = null;
	}

	private Rect computeGuideRect(Rect anchorRect, Rect frameRect)
	{
		Rect rect = new Rect();

		int w = frameRect.width();
		int h = frameRect.height();
		SocialLog.log("ShareGuideView", "frame w: ", w, " h: ", h);

		int srcW = guideDrawable.getIntrinsicWidth();
		int srcH = guideDrawable.getIntrinsicHeight();
		SocialLog.log("ShareGuideView", "src w: ", srcW, " h: ", srcH);

		// 引导图按原宽高比缩放到与frame同宽
		int newW = w;
		// Scales the height by the frame-to-image width ratio, multiplying first to keep integer
		// precision. For example, a frame 1080 wide and an image 720x480 give 1080*480/720 = 720.
		int newH = newW * srcH / srcW;
		SocialLog.log("ShareGuideView", "new w : ", newW, " h : ", newH);

		rect.left = frameRect.left;
		rect.right = frameRect.right;
		// The band starts 15dp above the anchor's top and is newH tall. With anchor top 500, newH
		// 720 and 15dp = 45px, it spans 455 to 1175.
		rect.top = anchorRect.top - DisplayUtil.dipToPx(getContext(), 15);
		rect.bottom = anchorRect.top + newH - DisplayUtil.dipToPx(getContext(), 15);
		return rect;
	}
	
	private BitmapDrawable createMaskDrawable(Rect guideRect, Rect frameRect)
	{
		Bitmap bitmap = Bitmap.createBitmap(frameRect.width(), frameRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		// Black at alpha 0xcc. Only the areas above and below the band are painted, so the band
		// stays transparent.
		paint.setColor(0xcc000000);
		canvas.drawRect(0, 0, frameRect.right, guideRect.top, paint);
		canvas.drawRect(0, guideRect.bottom, frameRect.right, frameRect.bottom, paint);
		return new BitmapDrawable(bitmap);
	}
	
	private void applyGuide(Rect guideRect, Rect frameRect)
	{
		setBackgroundDrawable(maskDrawable);
		// 箭头
		ImageView arrowView = new ImageView(getContext());

		// 箭头
		FrameLayout.LayoutParams arrowLayoutParams = new FrameLayout.LayoutParams(guideRect.width(), guideRect.height());
		arrowLayoutParams.leftMargin = guideRect.left;
		arrowLayoutParams.topMargin = guideRect.top;
		arrowLayoutParams.gravity = Gravity.TOP;
		arrowView.setLayoutParams(arrowLayoutParams);
		arrowView.setScaleType(ScaleType.FIT_XY);
		arrowView.setImageDrawable(guideDrawable);
		addView(arrowView);
		
		setVisibility(View.VISIBLE);
	}
}
