/*
 * Draws a translucent overlay with a centred box holding a spinning progress image and a message.
 * The constructor builds the box through the inner LoadingContent and adds it centred in the
 * overlay. Attaching to a window pushes the current text into the box and starts the spin, and
 * detaching stops it. Text passed to setLoadingText appears only on the next attach, because only
 * onAttachedToWindow copies it into the box.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public class LoadingView extends RelativeLayout {

	private String loadingText = TextResources.getString(StringKey.process_loading);
	private LoadingContent loadingContent;
	
	public LoadingView(Context context) {
		super(context);

		// An ARGB value: black at alpha 0x88, which is 136 of 255 or about 53 % opaque.
		setBackgroundColor(0x88000000);

		loadingContent = new LoadingContent();
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE for this verb.
		param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		addView(loadingContent.getView(context), param);
	}

	public void setLoadingText(String text) {
		// Not shown until the view is next attached to a window.
		loadingText = text;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (loadingContent != null) {
			loadingContent.setMessage(loadingText);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (loadingContent != null) {
			loadingContent.stopSpin();
		}

		super.onDetachedFromWindow();
	}

	private class LoadingContent {
		private TextView messageView;
		private ImageView spinner;
		private LinearLayout container;
		private ResourceLoader drawableLoader;
		
		public View getView(Context context) {
			// A view can have only one parent, so a reused container is first removed from any
			// ViewGroup holding it before it is returned for addView.
			if (container == null) {
				buildViews(context);
			} else {
				ViewParent parent = container.getParent();

				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(container);
				}
			}

			return container;
		}

		private void buildViews(Context context) {
			container = new LinearLayout(context);
			drawableLoader = ResourceLoader.getInstance(context);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			container.setLayoutParams(lp);
			container.setGravity(Gravity.CENTER);
			container.setMinimumWidth(PayUtils.dpToPx(context, 300));
			container.setMinimumHeight(PayUtils.dpToPx(context, 90));
			// Sets the box background from the resource loader and gives the box a minimum size of
			// 300 × 90 dp.
			drawableLoader.setBackgroundRes(container, -1073741794);

			// The FrameLayout stacks a fixed circle and the spinner in the same 25 dp square, so
			// the rotating image turns on top of the still one.
			FrameLayout fLayout = new FrameLayout(context);
			ImageView progress_circle = new ImageView(context);	
			
			drawableLoader.setBackgroundRes(progress_circle, 1073741853);
			fLayout.addView(progress_circle, new FrameLayout.LayoutParams(PayUtils.dpToPx(context, 25), PayUtils.dpToPx(context, 25)));
			
			spinner = new ImageView(context);
			fLayout.addView(spinner, new FrameLayout.LayoutParams(PayUtils.dpToPx(context, 25), PayUtils.dpToPx(context, 25)));

			LinearLayout.LayoutParams lila = new LinearLayout.LayoutParams(PayUtils.dpToPx(context, 25), PayUtils.dpToPx(context, 25));
			// Leaves an 8 dp gap between the spinner and the text.
			lila.rightMargin = PayUtils.dpToPx(context, 8);
			
			fLayout.setLayoutParams(lila);
			container.addView(fLayout);

			messageView = new TextView(context);
			
			messageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			messageView.setTextColor(Color.BLACK);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil.scaleDimen(context, 13.3f));
			container.addView(messageView);

		}

		private void startSpin(ImageView spinner) {
			drawableLoader.setBackgroundRes(spinner, 1073741852);

			// Pivots at half the view's own width and height, which is its centre. It makes one
			// full turn every 1000 ms at a steady speed and repeats without end.
			RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setRepeatCount(RotateAnimation.INFINITE);
			rotate.setDuration(1000L);
			rotate.setInterpolator(new LinearInterpolator());
			// setAnimation attaches the rotation, and it begins when the spinner is next drawn.
			spinner.setAnimation(rotate);
		}

		public void setMessage(CharSequence message) {
			if (messageView != null)
				messageView.setText(message);
			if (spinner != null) {
				// Clearing first keeps repeated attaches from stacking a new rotation on top of
				// the old one.
				spinner.clearAnimation();
				startSpin(spinner);
			}
		}

		public void stopSpin() {
			if (spinner != null)
				spinner.clearAnimation();
		}

	}
}
