package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 带清除按钮的输入框：有输入内容且获得焦点时右侧显示清除图标，点击清空输入
 */
public class EditTextWithDelete extends EditText {
	private final Drawable deleteIcon;

	public EditTextWithDelete(Context context) {
		super(context);
		deleteIcon = PayResources.getInstance(context).getDrawable(1073741924);
		if (deleteIcon != null) {
			// Bounds must be set here, because setCompoundDrawables draws with the drawable's
			// existing bounds.
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDeleteIcon();
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleteIcon();
	}

	private void updateDeleteIcon() {
		// The icon shows only while the field is focused and non-empty. This is re-evaluated on
		// every text change and focus change.
		boolean show = deleteIcon != null && isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and replaces only the right slot.
		setCompoundDrawables(drawables[0], drawables[1], show ? deleteIcon : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// A release within the icon's width of the right padding edge clears the text and consumes
		// the event. Width 600, padding 20 and icon 40 means x >= 540.
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
