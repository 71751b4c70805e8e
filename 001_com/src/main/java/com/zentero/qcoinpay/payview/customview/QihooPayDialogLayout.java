/*
 * Builds a vertical dialog of three stacked parts: a bold title, a centred message and a row of
 * two equally wide buttons, all on a rounded background in the border colour. Each part is inset
 * by a 1px margin or a 1px transparent divider, so that background shows through as thin separator
 * lines. Each part gets a StateListDrawable, built through createRoundedDrawable, whose corners
 * are rounded only where it meets the dialog's outer edge. The size setters only take effect if
 * called before initLayout, which reads the fields once. dpToPx depends on the context field that
 * initLayout sets.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QihooPayDialogLayout extends LinearLayout {

	/**
	 * These fields are public so outside code can reach the built views; all of them stay null
	 * until initLayout runs.
	 */
	public LinearLayout titleContainer;
	public TextView titleView;
	public LinearLayout messageContainer;
	public TextView messageView;
	public LinearLayout buttonRow;
	public Button leftButton;
	public Button rightButton;
	public View divider;
	public Context context;

	/**
	 * Heights, paddings and the corner radius are in dp and go through dpToPx when the layout is
	 * built; the text sizes go straight to setTextSize, whose default unit is sp.
	 */
	private int titleHeight = 50;
	private int buttonHeight = 50;
	private int messagePadding = 38;
	private int titlePaddingLeft = 18;
	private int cornerRadius = 4;
	private int titleTextSize = 18;
	private int messageTextSize = 16;
	private int buttonTextSize = 16;
	private int borderColor = Color.parseColor("#cccccc");
	private int fillColor = Color.parseColor("#f8f8f8");
	private int pressedColor = Color.parseColor("#ded8db");
	private int textColor = Color.parseColor("#333333");

	public QihooPayDialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QihooPayDialogLayout(Context context) {
		super(context);
	}

	/**
	 * The constructors build nothing, so this must be called after construction. Each call appends
	 * a further title, message and button row, in that top-to-bottom order.
	 */
	public void initLayout() {
		// context must be set before any background or child is built, because dpToPx reads it.
		if (getContext() != null)
			context = getContext();
		else
			throw new IllegalArgumentException("context is null");
		setOrientation(LinearLayout.VERTICAL);
		// The outer background is the border colour with every corner rounded; the children cover
		// it everywhere except at their 1px gaps.
		setBackgroundDrawable(createRoundedDrawable(borderColor,
				dpToPx(cornerRadius), dpToPx(cornerRadius), dpToPx(cornerRadius),
				dpToPx(cornerRadius)));
		initTitle();
		initMessage();
		initButtons();
	}

	private void initButtons() {
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);

		leftButton = new Button(context);
		leftButton.setSingleLine(true);
		leftButton.setTextSize(buttonTextSize);
		leftButton.setTextColor(textColor);
		leftButton.setBackgroundDrawable(createLeftButtonBackground());
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0,
				dpToPx(buttonHeight));
		// A width of 0 with weight 1 on both buttons splits the row width left after the 1px
		// divider evenly between them.
		param1.weight = 1;
		buttonRow.addView(leftButton, param1);

		divider = new View(context);
		// The divider is transparent, so this 1px gap shows the dialog's border-coloured
		// background as a vertical line between the buttons.
		divider.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(1,
				dpToPx(buttonHeight));
		buttonRow.addView(divider, param2);

		rightButton = new Button(context);
		rightButton.setSingleLine(true);
		rightButton.setTextSize(buttonTextSize);
		rightButton.setTextColor(textColor);
		rightButton.setBackgroundDrawable(createRightButtonBackground());
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(0,
				dpToPx(buttonHeight));
		param3.weight = 1;
		buttonRow.addView(rightButton, param3);

		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This 1px gap above the button row, together with the title's bottom margin, exposes the
		// border colour as horizontal separator lines.
		param4.topMargin = 1;
		this.addView(buttonRow, param4);
	}

	private void initMessage() {
		messageContainer = new LinearLayout(context);
		messageContainer.setOrientation(LinearLayout.VERTICAL);
		// Passing true gives square corners on all sides, which suits the message because it sits
		// between the title and the buttons.
		messageContainer.setBackgroundDrawable(createMessageBackground(true));

		messageView = new TextView(context);
		messageView.setTextSize(messageTextSize);
		messageView.setTextColor(textColor);
		int temp = dpToPx(messagePadding);
		messageView.setPadding(temp, temp, temp, temp);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageView.setGravity(Gravity.CENTER);
		messageContainer.addView(messageView, param1);

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(messageContainer, param2);
	}

	private void initTitle() {
		titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		titleContainer.setBackgroundDrawable(createTitleBackground());

		titleView = new TextView(context);
		titleView.setTextSize(titleTextSize);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(textColor);
		// The title sits at the left of its container, indented by titlePaddingLeft; CENTER only
		// centres the text vertically within the fixed titleHeight.
		titleView.setPadding(dpToPx(titlePaddingLeft), 0, 0, 0);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(titleHeight));
		titleContainer.addView(titleView, param1);

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.bottomMargin = 1;
		this.addView(titleContainer, param2);
	}

	/**
	 * The setters below only store values; they change the look only when called before
	 * initLayout.
	 */
	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}

	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
	}

	public void setMessagePadding(int messagePadding) {
		this.messagePadding = messagePadding;
	}

	public void setTitlePaddingLeft(int titlePaddingLeft) {
		this.titlePaddingLeft = titlePaddingLeft;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public void setMessageTextSize(int messageTextSize) {
		this.messageTextSize = messageTextSize;
	}

	public void setButtonTextSize(int buttonTextSize) {
		this.buttonTextSize = buttonTextSize;
	}

	/**
	 * Rounds only the top two corners, which meet the dialog's top edge; for example, cornerRadius
	 * 4 at density 1.5 gives 6px radii there and 0 at the bottom.
	 */
	private Drawable createTitleBackground() {
		StateListDrawable mTitleBcgDrawable = new StateListDrawable();

		// normal state
		int rx = dpToPx(cornerRadius);
		int ry = rx;
		float leftRx = rx;
		float leftRy = ry;
		float rightRx = 0;
		float rightRy = 0;
		GradientDrawable drawableTopNormal = createRoundedDrawable(fillColor,
				leftRx, leftRy, rightRx, rightRy);
		// -state_pressed matches when the view is not pressed. StateListDrawable uses the first
		// matching entry, so a pressed view skips this entry and takes the next one.
		mTitleBcgDrawable.addState(new int[] { -android.R.attr.state_pressed },
				drawableTopNormal);

		// pressed state
		GradientDrawable drawableTopPressed = createRoundedDrawable(
				pressedColor, leftRx, leftRy, rightRx, rightRy);
		mTitleBcgDrawable.addState(new int[] { android.R.attr.state_pressed },
				drawableTopPressed);

		return mTitleBcgDrawable;
	}

	/**
	 * isSingle true gives square corners on all sides; false rounds the top-left and top-right
	 * corners, as the title background does.
	 */
	public Drawable createMessageBackground(boolean isSingle) {
		StateListDrawable mBcgDrawable = new StateListDrawable();

		// normal state
		int rx = dpToPx(cornerRadius);
		int ry = rx;
		if (isSingle) {
			float leftRx = 0;
			float leftRy = 0;
			float rightRx = 0;
			float rightRy = 0;
			GradientDrawable drawableNormal = createRoundedDrawable(fillColor,
					leftRx, leftRy, rightRx, rightRy);
			mBcgDrawable.addState(new int[] { -android.R.attr.state_pressed },
					drawableNormal);

			GradientDrawable drawablePressed = createRoundedDrawable(
					pressedColor, leftRx, leftRy, rightRx, rightRy);
			mBcgDrawable.addState(new int[] { android.R.attr.state_pressed },
					drawablePressed);

		} else {
			float leftRx = rx;
			float leftRy = ry;
			float rightRx = 0;
			float rightRy = 0;
			GradientDrawable drawableNormal = createRoundedDrawable(fillColor,
					leftRx, leftRy, rightRx, rightRy);
			mBcgDrawable.addState(new int[] { -android.R.attr.state_pressed },
					drawableNormal);

			GradientDrawable drawablePressed = createRoundedDrawable(
					pressedColor, leftRx, leftRy, rightRx, rightRy);
			mBcgDrawable.addState(new int[] { android.R.attr.state_pressed },
					drawablePressed);
		}

		return mBcgDrawable;
	}

	/**
	 * Rounds only the bottom-left corner, where the left button meets the dialog's edge.
	 */
	private Drawable createLeftButtonBackground() {
		StateListDrawable mLButtonBcgDrawable = new StateListDrawable();

		// normal state
		int rx = dpToPx(cornerRadius);
		int ry = rx;
		float leftRx = 0;
		float leftRy = 0;
		float rightRx = 0;
		float rightRy = ry;
		GradientDrawable drawableRightNormal = createRoundedDrawable(
				fillColor, leftRx, leftRy, rightRx, rightRy);
		mLButtonBcgDrawable.addState(new int[] { -android.R.attr.state_pressed },
				drawableRightNormal);

		// pressed state
		GradientDrawable drawableRightPressed = createRoundedDrawable(
				pressedColor, leftRx, leftRy, rightRx, rightRy);
		mLButtonBcgDrawable.addState(new int[] { android.R.attr.state_pressed },
				drawableRightPressed);

		return mLButtonBcgDrawable;
	}

	/**
	 * Rounds only the bottom-right corner, mirroring the left button.
	 */
	private Drawable createRightButtonBackground() {
		StateListDrawable mRButtonBcgDrawable = new StateListDrawable();

		// normal state
		int rx = dpToPx(cornerRadius);
		int ry = rx;
		float leftRx = 0;
		float leftRy = 0;
		float rightRx = rx;
		float rightRy = 0;
		GradientDrawable drawableRightNormal = createRoundedDrawable(
				fillColor, leftRx, leftRy, rightRx, rightRy);
		mRButtonBcgDrawable.addState(new int[] { -android.R.attr.state_pressed },
				drawableRightNormal);

		// pressed state
		GradientDrawable drawableRightPressed = createRoundedDrawable(
				pressedColor, leftRx, leftRy, rightRx, rightRy);
		mRButtonBcgDrawable.addState(new int[] { android.R.attr.state_pressed },
				drawableRightPressed);

		return mRButtonBcgDrawable;
	}

	/**
	 * Rounds both bottom corners and leaves the top ones square.
	 */
	public Drawable createBottomButtonBackground() {
		StateListDrawable mBottomButtonBcgDrawable = new StateListDrawable();

		// normal state
		int rx = dpToPx(cornerRadius);
		int ry = rx;
		float leftRx = 0;
		float leftRy = 0;
		float rightRx = rx;
		float rightRy = ry;
		GradientDrawable drawableRightNormal = createRoundedDrawable(
				fillColor, leftRx, leftRy, rightRx, rightRy);
		mBottomButtonBcgDrawable.addState(new int[] { -android.R.attr.state_pressed },
				drawableRightNormal);

		// pressed state
		GradientDrawable drawableRightPressed = createRoundedDrawable(
				pressedColor, leftRx, leftRy, rightRx, rightRy);
		mBottomButtonBcgDrawable.addState(new int[] { android.R.attr.state_pressed },
				drawableRightPressed);

		return mBottomButtonBcgDrawable;
	}

	/**
	 * setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left. So
	 * leftRx sets top-left, leftRy top-right, rightRx bottom-right and rightRy bottom-left, each
	 * as a circular radius, whatever the parameter names suggest.
	 */
	private GradientDrawable createRoundedDrawable(int fillColor,
			float leftRx, float leftRy, float rightRx, float rightRy) {
		GradientDrawable rectBcgDrawable = new GradientDrawable();
		rectBcgDrawable.setShape(GradientDrawable.RECTANGLE);
		rectBcgDrawable.setColor(fillColor);
		rectBcgDrawable.setCornerRadii(new float[] { leftRx, leftRx, leftRy,
				leftRy, rightRx, rightRx, rightRy, rightRy });
		return rectBcgDrawable;
	}

	/**
	 * Adds 0.5 before truncating, to round to the nearest pixel: 4dp at density 1.5 gives 6.0 +
	 * 0.5 = 6.5, truncated to 6, and 33.5dp gives 50.25 + 0.5, truncated to 50. It needs
	 * initLayout to have set context first.
	 */
	public int dpToPx(float dp) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
        return (int) (dp * SCALE + 0.5f);
    }
}
