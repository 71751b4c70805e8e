/*
 * Lays out an optional image beside or above a text, in either order, as one LinearLayout.
 * setImagePosition builds both child views and must come first: until then imageView and textView
 * are null and every other setter does nothing. The image setters replace the image's layout
 * params and hide it when given no drawable. The text setters forward straight to the inner
 * TextView.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

public class PayImgTextView extends LinearLayout {

	private ImageView imageView;
	private TextView textView;
	protected SkinManager resources;
	/**
	 * Last value passed to setImagePosition. setImageDrawable reads it and adds a 5dp right margin
	 * when it equals 65282.
	 */
	private int imageOrientation;
	
	public PayImgTextView(Context context) {
		super(context);
		resources = SkinManager.getInstance(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}	
	
	// +/-65281 stacks image and text vertically, other values side by side;
	// a negative value puts the image after the text
	public void setImagePosition(int direction) {
		// Discards the old children so the layout can be changed by calling again. Text and image
		// set earlier are lost.
		removeAllViews();
		imageOrientation = direction;
		setOrientation(Math.abs(direction) == 65281 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(-2, -2);
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(imgLP);
		LinearLayout.LayoutParams txtLP = new LinearLayout.LayoutParams(-2, -2);
		// Weight 1 gives the text whatever width the image leaves free.
		txtLP.weight = 1F;
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setLayoutParams(txtLP);
		if (direction >= 0) {
			addView(imageView);
			addView(textView);
		} else {
			addView(textView);
			addView(imageView);
		}
	}
	
	public void setImageRes(int imageRes) {
		setImageDrawable(resources.getDrawable(imageRes));
	}
	
	public void setImageDrawable(Drawable drawable) {
		setImageDrawable(drawable, -2, -2);
	}
	
	/**
	 * A null drawable hides the image (GONE) instead of leaving an empty gap. Otherwise new params
	 * of w by h replace the old ones, which drops any margin set earlier through setImageMargin.
	 */
	public void setImageDrawable(Drawable drawable, int w, int h) {
		if (imageView != null && drawable != null) {
			imageView.setVisibility(VISIBLE);
			imageView.setImageDrawable(drawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			if (imageOrientation == 65282) {
				lp.rightMargin = DisplayUtil.dpToPx(getContext(), 5);
			}
			updateViewLayout(imageView, lp);
		} else if (imageView != null) {
			imageView.setVisibility(GONE);
		}
	}
	
	public void setImgScaleType(ImageView.ScaleType scaleType) {
		if (imageView != null) {
			imageView.setScaleType(scaleType);
		}
	}
	
	/**
	 * Changes only the right margin of the image's current params; a later setImageDrawable call
	 * resets it.
	 */
	public void setImageMargin(int rightMargin, int... r) {
		if (imageView != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			lp.rightMargin = rightMargin;
			updateViewLayout(imageView, lp);
		}
	}
	
	public void setSingleLine() {
		if (textView != null) {
			textView.setSingleLine();
		}
	}
	
	public void setSingleLine(boolean isSingleLine) {
		if (textView != null) {
			textView.setSingleLine(isSingleLine);
		}
	}
	
	public void setText(CharSequence text) {
		if (textView != null) {
			textView.setText(text);
		}
	}
	
	public void setEllipsize(TextUtils.TruncateAt at) {
		if (textView != null) {
			textView.setEllipsize(at);
		}
	}
	
	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}
	
	public void setTextColor(ColorStateList c) {
		if (textView != null) {
			textView.setTextColor(c);
		}
	}
	
	public void setTextSize(float size)
	{
		if (textView != null)
		{
			textView.setTextSize(size);
		}
	}
	
	public void setTextSize(int unit, float size)
	{
		if (textView != null)
		{
			textView.setTextSize(unit, size);
		}
	}	
}
