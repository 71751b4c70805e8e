package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.CheckBox;

/**
 * 协议勾选框
 */
public class CustomCheckBox extends CheckBox {

	public CustomCheckBox(Context context) {
		super(context);
	}

	/**
	 * immediate 为 true 时（如界面重建时的初始状态）不显示状态切换的过渡效果
	 */
	public void setChecked(boolean checked, boolean immediate) {
		setChecked(checked);
		if (immediate) {
			jumpDrawablesToCurrentState();
		}
	}
}
