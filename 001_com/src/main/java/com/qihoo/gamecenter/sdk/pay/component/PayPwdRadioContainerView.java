package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 单选按钮组：子控件中的 PayPwdCustomRadioButton 同一时刻最多一个选中
 */
public class PayPwdRadioContainerView extends LinearLayout {
	private PayPwdCustomRadioButton.OnCheckedChangeListener changedListener;
	private boolean updating = false;

	private final PayPwdCustomRadioButton.OnCheckedChangeListener groupListener =
			new PayPwdCustomRadioButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(PayPwdCustomRadioButton button, boolean isChecked) {
					// Unchecking the other buttons calls back into this listener. updating stops
					// those nested calls from running the loop again or reaching changedListener,
					// so changedListener hears only the button the user changed.
					if (updating) {
						return;
					}
					// Only a newly checked button clears the others. An uncheck can leave the
					// group with nothing selected.
					if (isChecked) {
						updating = true;
						for (PayPwdCustomRadioButton other : getRadioButtons()) {
							if (other != button) {
								other.setChecked(false);
							}
						}
						updating = false;
					}
					if (changedListener != null) {
						changedListener.onCheckedChanged(button, isChecked);
					}
				}
			};

	public PayPwdRadioContainerView(Context context) {
		super(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// The group listener is attached only to buttons added through addView, after
		// super.addView has accepted them.
		if (child instanceof PayPwdCustomRadioButton) {
			((PayPwdCustomRadioButton) child).setGroupListener(groupListener);
		}
	}

	/**
	 * 有按钮选中或取消选中时回调
	 */
	public void setOnchangedListener(PayPwdCustomRadioButton.OnCheckedChangeListener listener) {
		this.changedListener = listener;
	}

	private java.util.List<PayPwdCustomRadioButton> getRadioButtons() {
		java.util.List<PayPwdCustomRadioButton> buttons = new java.util.ArrayList<PayPwdCustomRadioButton>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PayPwdCustomRadioButton) {
				buttons.add((PayPwdCustomRadioButton) child);
			}
		}
		return buttons;
	}

	public boolean hasCheckedButton() {
		return getCheckedButton() != null;
	}

	/**
	 * 选中的按钮，没有时为 null
	 */
	public PayPwdCustomRadioButton getCheckedButton() {
		for (PayPwdCustomRadioButton button : getRadioButtons()) {
			if (button.isChecked()) {
				return button;
			}
		}
		return null;
	}

	/**
	 * 选中 tag 与 tag 相等的按钮，没有这样的按钮时不改变选中状态
	 */
	public void setCheckedByTag(String tag) {
		for (PayPwdCustomRadioButton button : getRadioButtons()) {
			// A null tag matches no button, so the selection stays as it was.
			if (tag != null && tag.equals(button.getTag())) {
				button.setChecked(true);
				return;
			}
		}
	}

	public void clearCheck() {
		for (PayPwdCustomRadioButton button : getRadioButtons()) {
			// Each checked button that gets unchecked here reports false to changedListener.
			// Buttons already unchecked stay silent.
			button.setChecked(false);
		}
	}
}
