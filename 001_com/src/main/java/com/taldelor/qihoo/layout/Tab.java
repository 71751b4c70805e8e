/*
 * A tab button with an icon centred at the top, a label below it and a small unread badge at the
 * right. Callers set the label text, size and icon. setCount only shows or hides the badge.
 * setTextSelect switches the label between the accent and hint colours and records the choice for
 * isTextSelected.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.ui.ViewHelper;

public class Tab extends RelativeLayout implements ChatStyle {

	private ImageView icon;
	private TextView label;
	private TextView badge;
	private ResourceLoader imageLoader = new ResourceLoader();
	private boolean selected;

	public Tab(Context context) {
		super(context);
				
		// The icon is a sizeSmiley square, centred horizontally and stretched to fit with FIT_XY.
		LayoutParams iconParams = new LayoutParams(sizeSmiley,sizeSmiley);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		icon = new ImageView(getContext());
		icon.setId(ViewHelper.nextId());
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setAdjustViewBounds(true);
		addView(icon,iconParams);
		
		LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = DensityUtil.dp2px(1);
		// BELOW uses the icon id assigned above, so the icon must get its id before this rule is
		// added.
		labelParams.addRule(RelativeLayout.BELOW,icon.getId());
		labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		label =  new TextView(getContext());
		label.setId(ViewHelper.nextId());
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setClickable(false);
		addView(label,labelParams);
		
		badge = new TextView(getContext());
		badge.setId(ViewHelper.nextId());
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(12);
		ViewHelper.setBackgroundCompat(getContext(), badge, imageLoader.loadDrawable(getContext(),"unread.png"));
		badge.setGravity(Gravity.CENTER);
		// The badge is a fixed 10dp square with a 15dp right margin; this class never sets its
		// text.
		LayoutParams badgeParams = new LayoutParams(DensityUtil.dp2px(10),DensityUtil.dp2px(10));
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeParams.rightMargin = DensityUtil.dp2px(15);
		addView(badge,badgeParams);
		// The badge stays hidden until setCount receives a positive value.
		badge.setVisibility(View.GONE);
		
		label.setTextColor(ChatStyle.colorHint);
	}
	
	public void setTextSize(int unit,float size){
		label.setTextSize(unit, size);
	}
		
	public void setText(String text) {
		label.setText(text);
	}
	
	public void setIcon(Drawable drawable){
		icon.setImageDrawable(drawable);
	}
	
	/**
	 * Only the sign of count matters: 3 shows the badge, while 0 or -5 hides it. The number itself
	 * is never displayed.
	 */
	public void setCount(int count){
		if(count > 0){
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	public void setTextSelect(boolean selected) {
		this.selected = selected;
		if(selected){
			label.setTextColor(ChatStyle.colorAccent);
		}else{
			label.setTextColor(ChatStyle.colorHint);
		}
	}
	
	/**
	 * Returns the value from the last setTextSelect call, or false if it was never called.
	 */
	public boolean isTextSelected(){
		return selected;
	}
}
