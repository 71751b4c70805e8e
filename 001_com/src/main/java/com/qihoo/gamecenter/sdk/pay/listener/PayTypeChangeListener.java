package com.qihoo.gamecenter.sdk.pay.listener;

import com.qihoo.gamecenter.sdk.pay.PayType;

/**
 * 支付方式切换的回调
 */
public interface PayTypeChangeListener {

	/**
	 * Called with the pay type the user has just selected.
	 */
	void onPayTypeSelected(PayType payType);
}
