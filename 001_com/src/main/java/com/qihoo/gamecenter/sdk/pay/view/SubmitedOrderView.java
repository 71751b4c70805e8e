/*
 * Shows a confirmation page for a submitted order: a check icon with a title, an optional
 * order-number row, and a tip, inside a scroll view. The page is laid out when onStateChanged
 * delivers a state, which also decides the side padding. Afterwards setChangeUi fills in or hides
 * the order number and stores the last pay type and amount.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;

public class SubmitedOrderView extends APayWidget {

	/**
	 * Only used through the public constructor, which then sets the intent and activity.
	 */
	private SubmitedOrderView(Context context) {
		super(context);
	}

	public SubmitedOrderView(Activity activity, Intent intent) {
		this(activity);
		this.intent = intent;
		this.activity = activity;
	}
	
	/**
	 * The last state received; buildContent reads it to pick the horizontal padding.
	 */
	private int orderType;
	
	/**
	 * Each state change lays the content out again, appending a new scroll view with the new
	 * padding.
	 */
	@Override
	public void onStateChanged(int state) {
		orderType = state;
		buildContent();
	}

	private void buildContent() {
		// The widget hides itself while building; nothing in this class shows it again.
		setVisibility(View.GONE);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setFillViewport(true);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(scrollView);
		int pdgLeftRight;
		// A state of 65282 gives 80dp left and right padding, and any other state gives 20dp; top
		// and bottom are always 20dp.
		if(orderType == 65282){
			pdgLeftRight = DisplayUtil.dpToPx(activity, 80.0f);
		}else{
			pdgLeftRight = DisplayUtil.dpToPx(activity, 20.0f);
		}
		int pdgTopBottom= DisplayUtil.dpToPx(activity, 20.0f);

		contentLayout = new LinearLayout(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(pdgLeftRight, pdgTopBottom, pdgLeftRight, pdgTopBottom);
		scrollView.addView(contentLayout);
		buildOrderInfo();
	}
	
	private void buildOrderInfo() {
		LinearLayout orderInfoLayout = new LinearLayout(activity);
		// Zero height with weight 1 makes the info block take up the vertical space left in
		// contentLayout.
		orderInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
			    ViewGroup.LayoutParams.WRAP_CONTENT, 0,1.0f));
		orderInfoLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(orderInfoLayout);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LinearLayout titleLayout = new LinearLayout(activity);
		titleLayout.setLayoutParams(params);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		orderInfoLayout.addView(titleLayout);
		
		ImageView doneIcon = new ImageView(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(activity, 25.0f),
				DisplayUtil.dpToPx(activity, 25.0f));
		doneIcon.setLayoutParams(layoutParams);
		doneIcon.setScaleType(ScaleType.FIT_CENTER);
		doneIcon.setBackgroundDrawable(resources.getDrawable(1073741992));
		titleLayout.addView(doneIcon);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = DisplayUtil.dpToPx(activity, 8.0f);
		TextView titleView = new TextView(activity);
		titleView.setLayoutParams(params);
		titleView.setText(StringResolver.getString(StringKey.order_submitted));
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 16.0f));
		titleLayout.addView(titleView);
		
		// One params object is shared by the order-number row and the tip, so both get the same
		// 15dp top margin.
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		topParams.topMargin = DisplayUtil.dpToPx(activity, 15.0f);
		
		orderNumRow = new LinearLayout(activity);
		orderNumRow.setLayoutParams(topParams);
		orderInfoLayout.addView(orderNumRow);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Indents the order-number label so it starts past the 25dp icon.
		params.leftMargin = DisplayUtil.dpToPx(activity, 35.0f);
		TextView orderNumText = new TextView(activity);
		orderNumText.setLayoutParams(params);
		orderNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 13.3f));
		orderNumText.setTextColor(0xFF4B4B47);
		orderNumText.setText(StringResolver.getString(StringKey.order_num));
		orderNumRow.addView(orderNumText);
		
		orderNumView = new TextView(activity);
		orderNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 13.3f));
		orderNumView.setTextColor(0xFFFF6600);
		orderNumRow.addView(orderNumView);
		
		TextView orderTipView = new TextView(activity);
		orderTipView.setLayoutParams(topParams);
		orderTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 13.3f));
		orderTipView.setTextColor(0xFF4B4B47);
		orderTipView.setText(StringResolver.getString(StringKey.order_submitted_tip));
		orderInfoLayout.addView(orderTipView);
		
	}
	
	/**
	 * Expects onStateChanged to have run, since it needs orderNumRow and orderNumView. The code
	 * argument is the order number, and the literal "none" hides the row.
	 */
	public void setChangeUi(String str,String str2,String code) {
		try{
		    if("none".equals(code)){
		    	orderNumRow.setVisibility(GONE);
		    }else{
		    	orderNumRow.setVisibility(VISIBLE);
			    orderNumView.setText(code);
		    }
		    // The pay type and the amount are stored only after the row update, so a failure there
		    // skips both saves.
		    PayRecordStore.saveLastPayType(activity, str);
		    PayRecordStore.saveLastAmount(activity, str2);
		}catch (Exception e) {
			PayLogger.error("SubmitedOrderView", e.toString());
			PayLogger.debug("SubmitedOrderView", "setChangeUi exception");
		}
	}

	private LinearLayout contentLayout;
	private Activity activity;
	private Intent intent;
	private LinearLayout orderNumRow;
	private TextView orderNumView;
}
