package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.RadioButton;

/**
 * 小额免密设置中的单选按钮（开关、额度选项）；可设置为再次点击时取消选中
 */
public class PayPwdCustomRadioButton extends RadioButton {
	private boolean cancelCheckedAble = false;
	private OnCheckedChangeListener checkedListener;
	private OnCheckedChangeListener groupListener;

	public PayPwdCustomRadioButton(Context context) {
		super(context);
		setButtonDrawable(null);
	}

	/**
	 * 为 true 时，点击已选中的按钮会取消选中
	 */
	public void setCancleCheckedAble(boolean able) {
		this.cancelCheckedAble = able;
	}

	@Override
	public void toggle() {
		// With cancelCheckedAble, clicking a checked button unchecks it. The stock RadioButton
		// toggle only ever checks.
		if (cancelCheckedAble) {
			setChecked(!isChecked());
		} else {
			super.toggle();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// changed is read before super.setChecked, since afterwards isChecked() already equals
		// checked. Listeners fire only on a real change, so setting the same state again is
		// silent.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed) {
			// 组内的互斥处理先于使用者的回调
			if (groupListener != null) {
				groupListener.onCheckedChanged(this, checked);
			}
			if (checkedListener != null) {
				checkedListener.onCheckedChanged(this, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}

	void setGroupListener(OnCheckedChangeListener listener) {
		this.groupListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(PayPwdCustomRadioButton button, boolean isChecked);
	}
}
