/*
 * Starts the wap payment channel by storing the caller's callback in a static field, then
 * launching WeixinWapPayActivity with the order bean as an intent extra under TAG. The activity
 * reads both, which is why the callback is stored before the activity starts.
 */
package com.fentenix.pay.channel.weixinpay;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.utils.Logger;

public class WeixinPayHandler implements PayChannelInterface {

	public static final String TAG = WeixinPayHandler.class.getSimpleName();
	/**
	 * Static so the launched activity can report results; each startPay replaces it, so results go
	 * to the most recent caller.
	 */
	public static PayCallback mCallback;

	private Activity activity;
	private OrderBean orderBean;

	@Override
	public void startPay(OrderBean orderBean, PayCallback callback,
			Activity activity) {
		this.activity = activity;
		WeixinPayHandler.mCallback = callback;
		this.orderBean = orderBean;

		Logger.debug(" -------------微信wap支付 start ");
		Intent intent = new Intent();
		intent.putExtra(TAG, orderBean);
		intent.setClass(activity, WeixinWapPayActivity.class);
		activity.startActivity(intent);
	}
}
