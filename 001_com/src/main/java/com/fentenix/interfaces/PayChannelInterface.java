package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * 支付渠道插件：为订单发起支付，结果经 callback 通知
 */
public interface PayChannelInterface {
	/**
	 * The outcome comes only through callback; the method returns nothing.
	 */
	void startPay(OrderBean orderBean, PayCallback callback, Activity activity);
}
