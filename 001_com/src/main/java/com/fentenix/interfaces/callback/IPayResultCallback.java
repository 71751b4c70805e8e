package com.fentenix.interfaces.callback;

/**
 * 支付结果回调：resultCode 见 FenteNix.PAY_*；成功时 signValue 为服务器签名的结果数据
 */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
