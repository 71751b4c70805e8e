/*
 * Builds a vertical panel that shows a payment result message above a full-width button, and
 * forwards button taps to a PayActionListener. buildLayout has to run before setContent or
 * setBackToGame, because those methods use the text view and button that it creates. Calling
 * buildLayout again throws away both views and makes new ones. setContent styles the message by
 * state: 0 shows black text and hides the button, and 1 shows grey HTML text, with an optional
 * tappable help link, and shows the button. setBackToGame relabels the button and binds its tap to
 * a second action code; both action codes pass the parent ViewGroup.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;

/** 
	包含两部分：一个显示响应文本的widget, 和响应文本下面的按钮
*/
public class PayResponseContent extends LinearLayout
{
	/**
	 * Read when the button is tapped, so a listener set after buildLayout still takes effect;
	 * while it is null, taps do nothing.
	 */
	protected PayActionListener listener;
    private TextView responseText;
	private Button otherPayButton;
	private PayResources resHelper;
	
	public PayResponseContent( Context paramContext )
	{
		super( paramContext);
		resHelper = PayResources.getInstance(paramContext);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void buildLayout( int orientation)
	{
		// Clears earlier children so repeated calls leave exactly one text view and one button.
		this.removeAllViews();
        int padding = DisplayUtil.dipToPx(getContext(), 12);
        
        LinearLayout.LayoutParams responseTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        responseText = new TextView(getContext());
        responseText.setLayoutParams(responseTextParams);
        responseText.setGravity(Gravity.CENTER);
        responseText.setTextColor(0xff666666);
        responseText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.3f) );
        addView(responseText);

        LinearLayout.LayoutParams otherPayButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(getContext(), 40));
        // Twice the 12dp padding, so the button sits 24dp below the message.
        otherPayButtonParams.topMargin = padding * 2;
        otherPayButton = new Button(getContext());
        otherPayButton.setLayoutParams(otherPayButtonParams);
        
		// Enabled and disabled states both map to white, so the label stays white even while the
		// button is disabled.
		int[] colors = new int[] {0xffffffff, 0xffffffff  }; 
		int[][] states = new int[2][]; 
		states[0] = new int[] {android.R.attr.state_enabled  }; 
		states[1] = new int[] { -android.R.attr.state_enabled }; 
		ColorStateList lists = new ColorStateList(states, colors); 
        otherPayButton.setTextColor(lists);
        
        otherPayButton.setText("其它支付方式");
        resHelper.setStateBackground(otherPayButton, -1073741695, -1073741693, 0);
        otherPayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 14));
        otherPayButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				if(listener != null)
				{
					// The parent is cast to ViewGroup, so this panel must sit inside a ViewGroup
					// when the button is tapped.
					listener.onAction(65286, (ViewGroup) getParent());
				}
			}
		});
        addView(otherPayButton);
	}
	
	public void setContent(int responseState, String getMessage, final PayOrderInfo.PayOrderExtra orderExtra) {
        String payFailTipsTmpl = "<b><font color='#666666'>%1$s</font></b><font color='#3a6ed9'>%2$s</font>";
        // The extra message is appended only when an extra code is present, e.g. "支付失败" becomes
        // "支付失败。" followed by the extra message.
        if (orderExtra != null && !TextUtils.isEmpty(orderExtra.getExtraCode())) {
            getMessage = getMessage + "。" + orderExtra.getExtraMessage();
        }
        // Any state other than 0 or 1 leaves the text and button as they were.
        switch (responseState) {
            case 0: {
                responseText.setTextColor(0xff000000);
                
                String model = Build.MODEL;
                // On devices whose model string contains both "MI" and "2A", the message is shown
                // as raw text and is not parsed as HTML.
                if (model.contains("MI") && model.contains("2A")) {
                	responseText.setText(getMessage);
                } else{
                	responseText.setText(Html.fromHtml(getMessage));
                }
            	
                resHelper.setBackground(responseText, 0);
                otherPayButton.setVisibility(GONE);
                break;
            }
            case 1: {
                responseText.setTextColor(0xff666666);
                
                responseText.setText(Html.fromHtml(getMessage));
                // With a help URL, the text is replaced by the template: the bold grey message
                // followed by blue " 如何解决 >". Tapping anywhere on the text opens the URL through
                // BBSHelper.
                if (orderExtra != null && !TextUtils.isEmpty(orderExtra.getHelpUrl())) {
                    responseText.setText(Html.fromHtml(String.format(payFailTipsTmpl, getMessage, " 如何解决 >")));
                    responseText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BBSHelper.openBbs(getContext(), new Intent(), orderExtra.getHelpUrl(), "helptext");
                        }
                    });
                }
                otherPayButton.setVisibility(VISIBLE);
                break;
            }
        }
	}
	
	public void setOnPayActionListener(PayActionListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Replaces the click listener set in buildLayout, so it must be called after buildLayout and
	 * must be called again after any rebuild.
	 */
	public void setBackToGame()
	{
        otherPayButton.setText("返回游戏");
        otherPayButton.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View paramView)
			{
				if(listener != null)
				{
					listener.onAction(65285, (ViewGroup) getParent());
				}
			}
		});
	}
}
