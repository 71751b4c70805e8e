/*
 * Shows a full-screen, click-absorbing overlay with a centered box that holds a spinning image, a
 * static icon layered over it, a retry icon and a tip text. Callers use show or showWithTips to
 * start the rotation and reveal the overlay, and hide to remove it and stop the rotation.
 * showError swaps the spinner for the retry icon but leaves the overlay visible. A later show
 * restores the spinner, because startSpin hides the retry icon again.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class ProgressView extends LinearLayout{
	private View contentLayout;
	private ImageView spinner;
	private ImageView icon;
	private ImageView retryIcon;
	private TextView tipText;

	public ProgressView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setGravity(17);
		setVisibility(8);
		// The overlay fills its parent and is clickable, so it consumes touches and views
		// underneath get none while it is shown.
		setClickable(true);
		initViews(context);
	}
	
	private void initViews(Context context){
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		layout.setGravity(17);
		layout.setMinimumWidth(DisplayUtil.dipToPx(context, 300));
		layout.setMinimumHeight(DisplayUtil.dipToPx(context, 90));
		layout.setBackgroundDrawable(
				DrawableFactory.getDrawable(context, "", -1073741813));
		addView(layout);
		
		LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		iconParams.rightMargin = DisplayUtil.dipToPx(context, 8);
		// The frame stacks spinner and icon at the same 25dp size; the icon is added last, so it
		// draws over the spinning image.
		FrameLayout holder = new FrameLayout(context);
		holder.setLayoutParams(iconParams);
		FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, 25), DisplayUtil.dipToPx(context, 25));
		spinner = new ImageView(context);
		spinner.setLayoutParams(ivParams);
		icon = new ImageView(context);
		icon.setLayoutParams(ivParams);
		icon.setImageDrawable(
				DrawableFactory.getDrawable(context, "", 1073741834));
		holder.addView(spinner);
		holder.addView(icon);
		layout.addView(holder);
		
		retryIcon = new ImageView(context);
		// Reuses the holder's layout params, so the retry icon gets the same 8dp right margin.
		retryIcon.setLayoutParams(iconParams);
		layout.addView(retryIcon);
		
		tipText = new TextView(context);
		tipText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tipText.setTextColor(Color.BLACK);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		tipText.setPadding(0, 0, 0, 0);
		tipText.setIncludeFontPadding(false);
		layout.addView(tipText);
		// Kept so that setProgressBgTransparent can later drop the box background.
		contentLayout = layout;
	}

	
	/**
	 * The rotation pivots on the target's center and makes one full turn per second at constant
	 * speed. It repeats until clearAnimation is called in hide or showError.
	 */
	private void startSpin(ImageView target) {
		retryIcon.setVisibility(8);
		spinner.setVisibility(0);
		target.setBackgroundDrawable(
			DrawableFactory.getDrawable(getContext(), "", 1073741833));

		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(1000L);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		target.setAnimation(rotateAnimation);
	}
	
	public void setViewTips(String paramString) {
		tipText.setText(paramString);
	}

	public void show(){
			startSpin(spinner);
			setVisibility(View.VISIBLE);
	}
	
	public void showWithTips(String tips){
			setViewTips(tips);
			show();
	}

	public void hide() {
		setVisibility(8);
		spinner.clearAnimation();
	}
	
	public void showError() {
		spinner.clearAnimation();
		spinner.setVisibility(View.GONE);
		retryIcon.setVisibility(View.VISIBLE);
		retryIcon.setBackgroundDrawable(DrawableFactory.getDrawable(getContext(), "", 1073741836));
	}

	public void setProgressBgTransparent() {
		if (null == contentLayout) {
			return;
		} else {
			contentLayout.setBackgroundDrawable(null);
		}
	}
}
