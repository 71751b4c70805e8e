/*
 * Abstract listener for a pay-hub flow that gives each stage a start hook and a success or failure
 * hook: placing the order, launching the payment control, and querying the payment result.
 * Subclasses must implement every method except onPay, whose default only logs.
 */
package com.fentenix.interfaces.callback;

import android.os.Handler;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.utils.Logger;

public abstract class PayhubCallback {
	private static final String TAG = "PayhubCallback";

	public abstract void onPreOrder(); // 开始下单

	public abstract void onOrderSuccess(String tradeID, String accessKey,
			Integer payType); // 下单成功

	public abstract void onOrderFail(int errCode, String errTit, Object... params); // 下单失败

	public abstract void onPrePay(); // 开始调起支付控件

	public abstract void onPaySuccess(String transid, Integer costShow); // 支付成功

	public abstract void onPayFail(int rspCode, String rspMsg); // 支付失败

	/**
	 * The handler is not used here; the log notes that the payment result must be handled in the
	 * upper-level activity, so a subclass that needs the handler must override this.
	 */
	public void onPay(Handler paysdkHandler) {
		Logger.debug("onPay(Handler)," + "支付结果需要在上层activity处理");
	}

	public abstract void onPreQueryPayResult(); // 开始查询支付结果

	public abstract void onQueryPayResultSuccess(QueryRsp rspJson); // 查询支付结果成功

	public abstract void onQueryPayResultFail(int errCode, String errTit, Object... params); // 查询支付结果失败
}
