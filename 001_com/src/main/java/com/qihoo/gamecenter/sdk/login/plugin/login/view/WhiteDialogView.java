/*
 * A white dialog card, 320dp wide and centred in a FrameLayout parent, stacking a centred message,
 * a thin grey rule and a bar of two equal buttons. The constructor builds the whole tree at once,
 * so the setters can be called right after construction; each setter turns null into an empty
 * string before setting the text. Clicks on either button and calls to dismiss() only notify the
 * DialogListener, if one is set. The view never removes itself, so the listener is responsible for
 * closing it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;

/**
 * 功能说明：白色对话框View
 */

public class WhiteDialogView extends LinearLayout {
	/**
	 * Kept so the setters can change the text after initView has built the children.
	 */
	private TextView messageView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * May stay null; every notification checks it first, so a dialog without a listener just
	 * ignores clicks.
	 */
	private DialogListener listener;
	
	public WhiteDialogView(Context context) {
		super(context);
		initView(context);
	}


	public void setText(String text) {
		if (null == text) {
			text = "";
		}
		messageView.setText(text);
	}

	
	public void setLeftButtonText(String text) {
		if (null == text) {
			text = "";
		}
		leftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		if (null == text) {
			text = "";
		}
		rightButton.setText(text);
	}
	
	/**
	 * Only forwards to the listener; nothing is hidden or detached here.
	 */
	public void dismiss() {
		if (listener != null) {
			listener.onDismiss();
		}
	}
	
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The FrameLayout params assume the parent is a FrameLayout, and their gravity centres the
	 * 320dp card. Children are added in the order message, divider, button bar, which is their
	 * top-to-bottom order.
	 */
	private void initView(Context context) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context,320), FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		setLayoutParams(layoutParams);
		setOrientation(VERTICAL);
		setBackgroundDrawable(createBackground(context));
		messageView = createMessageView(context);
		addView(messageView);
		addView(createDivider(context));
		addView(createButtonBar(context));
	}
	
	/**
	 * The margins end up as 47dp on top, 45dp below and 3px on the left. Font padding is turned
	 * off so the gaps are exactly these margins. The size passes through scaleTextSize before
	 * being applied as dip, and "提示内容" is the placeholder until setText is called.
	 */
	private TextView createMessageView(Context context) {
        TextView textView = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 3;
		layoutParams.leftMargin = 3;
		layoutParams.topMargin = DisplayUtil.dipToPx(context, 47);
		layoutParams.bottomMargin = DisplayUtil.dipToPx(context, 45);
		textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context,
				17));
        textView.setPadding(0, 0, 0, 0);
        textView.setIncludeFontPadding(false);
        textView.setText("提示内容");
        return textView;
    }
	
	/**
	 * A 1px full-width light-grey line between the message and the buttons.
	 */
	private View createDivider(Context context) {
		View divider = new View(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(layoutParams);
		divider.setBackgroundColor(Color.LTGRAY);
		return divider;
	}
	
	/**
	 * Both buttons have zero width and weight 0.5, so they split equally whatever is left after
	 * the 1px vertical divider, just under 160dp each in the 320dp card. Each button is 40dp tall.
	 */
	private View createButtonBar(Context context) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		leftButton = new Button(context);
		layoutParams = new LinearLayout.LayoutParams(0, RequestParams.dpToPx(
				context, 40));
		layoutParams.weight = 0.5f;
		leftButton.setLayoutParams(layoutParams);
		leftButton.setTextColor(0xff333333);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(
                context, 17));			
		leftButton.setPadding(0, 0, 0, 0);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setText("取消");
		leftButton.setBackgroundDrawable(createLeftButtonDrawable(context));
		// Both buttons share one listener, which tells them apart by object identity.
		leftButton.setOnClickListener(clickListener);
		layout.addView(leftButton);
		
		View divider = new View(context);
		layoutParams = new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.MATCH_PARENT);
		divider.setLayoutParams(layoutParams);
		divider.setBackgroundColor(Color.LTGRAY);
		layout.addView(divider);
		
		rightButton = new Button(context);
		layoutParams = new LinearLayout.LayoutParams(0, RequestParams.dpToPx(
				context, 40));
		layoutParams.weight = 0.5f;
		rightButton.setLayoutParams(layoutParams);
		rightButton.setTextColor(0xff333333);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(
                context, 17));
		rightButton.setPadding(0, 0, 0, 0);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setText("确定");
		rightButton.setBackgroundDrawable(createRightButtonDrawable(context));
		rightButton.setOnClickListener(clickListener);
		layout.addView(rightButton);
		
		return layout;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * initView, called from the constructor, attaches it to the buttons.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == leftButton) {
				if (listener != null) {
					listener.onLeftClick();
				}
			} else if (v == rightButton) {
				if (listener != null) {
					listener.onRightClick();
				}
			}
		}
	};
	
	/**
	 * A white rectangle rounded by 5dp; each button rounds only its outer bottom corner to match
	 * it.
	 */
	private Drawable createBackground(Context context) {
        GradientDrawable baseDrablable = new GradientDrawable();
        baseDrablable.setShape(GradientDrawable.RECTANGLE);
        int radius = DisplayUtil.dipToPx(context,5);
        baseDrablable.setCornerRadius(radius);
        baseDrablable.setColor(Color.WHITE);
        return baseDrablable;
    }
	
	private Drawable createLeftButtonDrawable(Context context) {
        GradientDrawable baseDrablable = new GradientDrawable();
        baseDrablable.setShape(GradientDrawable.RECTANGLE);
        int rightTopLeft = DisplayUtil.dipToPx(context,5);
        // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // bottom-left corner is rounded by 5dp.
        baseDrablable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, rightTopLeft, rightTopLeft });
        baseDrablable.setColor(Color.LTGRAY);
        
        // StateListDrawable uses the first state set that matches, so order matters. A pressed,
        // enabled button matches the first entry and turns grey; if the plain enabled entry came
        // first, it would match instead and the button would stay transparent.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },baseDrablable);
        drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },baseDrablable);
        // An enabled button that is neither pressed nor focused is transparent, letting the white
        // card show through.
        drawable.addState(new int[] { android.R.attr.state_enabled },new ColorDrawable(Color.TRANSPARENT));
		// A disabled but focused button still gets the grey highlight.
		drawable.addState(new int[] { android.R.attr.state_focused },baseDrablable);

        return drawable;
    }
	
	private Drawable createRightButtonDrawable(Context context) {
        GradientDrawable baseDrablable = new GradientDrawable();
        baseDrablable.setShape(GradientDrawable.RECTANGLE);
        int rightTopLeft = DisplayUtil.dipToPx(context,5);
        // The third pair is bottom-right, so the right button rounds only that corner, mirroring
        // the left one.
        baseDrablable.setCornerRadii(new float[] { 0, 0, 0, 0, rightTopLeft, rightTopLeft, 0, 0 });
        baseDrablable.setColor(Color.LTGRAY);
        
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },baseDrablable);
        drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },baseDrablable);
        drawable.addState(new int[] { android.R.attr.state_enabled },new ColorDrawable(Color.TRANSPARENT));
		drawable.addState(new int[] { android.R.attr.state_focused },baseDrablable);

		return drawable;
    }
}
