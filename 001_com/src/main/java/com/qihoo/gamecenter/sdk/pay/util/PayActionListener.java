package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * 支付界面的动作回调，action 为动作码，view 为触发的控件，params 为附加参数
 */
public interface PayActionListener {

	void onAction(int action, View view, Object... params);

	/**
	 * 携带单个数据对象的动作，按 onAction 分发
	 */
	default void onActionWithData(int action, View view, Object data) {
		// data has the static type Object, so an array is still passed to onAction as a single
		// element.
		onAction(action, view, data);
	}

	/**
	 * 支付结果，result 为结果附带的信息（如订单号），按 onAction 分发
	 */
	default void onPayResult(int action, View view, String result) {
		onAction(action, view, result);
	}

	/**
	 * 支付浮层被取消
	 */
	default void onFloatCancel(int action, View view) {
		// onAction receives an empty params array here.
		onAction(action, view);
	}

	/**
	 * 支付浮层关闭，resultFlag 为关闭时设置的结果标志
	 */
	default void onFloatDismiss(int action, View view, boolean resultFlag) {
		// The flag is boxed to a Boolean in params[0].
		onAction(action, view, resultFlag);
	}
}
