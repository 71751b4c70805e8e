/*
 * Draws a dark bar as a RelativeLayout with optional views pinned to the left and right and a
 * centred single-line title between them. The constructors differ only in what they pass to
 * setupViews, and the one-view form builds a left icon that changes when pressed. The
 * single-argument constructor builds nothing, so titleView, leftView and rightView stay null until
 * setupViews runs. setTitle and the click setters need that to have happened.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayUtils;

public class TitleBar extends RelativeLayout {

	protected Context context;
	protected TextView titleView;
	protected View leftView;
	protected View rightView;
	protected ResourceLoader drawableLoader;

	public TitleBar(Context context) {
		super(context);
		this.context = context;
		drawableLoader = ResourceLoader.getInstance(context);
	}

	public TitleBar(Context context, View rightView) {
		super(context);
		this.context = context;
		drawableLoader = ResourceLoader.getInstance(context);
		setupViews(createIconView(), rightView);
	}

	public TitleBar(Context context, View leftView, View rightView) {
		super(context);
		this.context = context;
		drawableLoader = ResourceLoader.getInstance(context);
		setupViews(leftView, rightView);
	}

	public View createIconView() {
		ImageView iconView = new ImageView(context);
		// The bar height comes from this icon: 20 dp of image plus 14 dp of padding above and
		// below, 48 dp in all, while the width wraps.
		int large = PayUtils.dpToPx(context, 20);

		Drawable normal = drawableLoader.getDrawable(1073741832);
		Drawable pressed = drawableLoader.getDrawable(1073741833);

		StateListDrawable listDrawable = new StateListDrawable();
		// The negative attribute means "not pressed". A StateListDrawable uses the first entry
		// that matches the current state.
		listDrawable.addState(new int[] {-android.R.attr.state_pressed }, normal);
		listDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);

		iconView.setImageDrawable(listDrawable);

		int left = PayUtils.dpToPx(context, 15);
		int right = PayUtils.dpToPx(context, 15);
		int top = PayUtils.dpToPx(context, 14);
		int bottom = PayUtils.dpToPx(context, 14);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, large + top + bottom);

		iconView.setId(PayUtils.nextSequence());
		iconView.setPadding(left, top, right, bottom);
		iconView.setLayoutParams(layoutParams);

		return iconView;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	protected void setupViews(View leftView, View rightView) {

		this.setBackgroundColor(Color.parseColor("#383736"));

		if (leftView != null) {
			this.leftView = leftView;
			// Each side view must already carry RelativeLayout.LayoutParams, because the cast
			// requires them. createIconView supplies them for the icon.
			LayoutParams layoutParams = (LayoutParams) leftView
					.getLayoutParams();
			layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
			layoutParams.addRule(CENTER_VERTICAL, -1);
			this.addView(this.leftView, layoutParams);
		}

		if (rightView != null) {
			this.rightView = rightView;
			LayoutParams layoutParams = (LayoutParams) rightView
					.getLayoutParams();
			layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
			layoutParams.addRule(CENTER_VERTICAL, -1);
			this.addView(this.rightView, layoutParams);
		}

		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine();
		// The title shows the app_title text until setTitle replaces it.
		titleView.setText(TextResources.getString(StringKey.app_title));

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The title fills the bar but keeps 80 dp clear on each side, so centred text does not run
		// under the side views.
		int margin = PayUtils.dpToPx(context, 80);
		layoutParams.setMargins(margin, 0, margin, 0);
		this.addView(titleView, layoutParams);
	}

	public void setLeftClickListener(OnViewClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setRightClickListener(OnViewClickListener listener) {
		rightView.setOnClickListener(listener);
	}
}
