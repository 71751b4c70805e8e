package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;

/**
 * 记录上一次成功支付的支付方式和金额，下次支付时默认选中该支付方式
 */
public class PayRecordStore {
	private static final String KEY_LAST_PAY_TYPE = "last_pay_type";
	private static final String KEY_LAST_PAY_AMOUNT = "last_pay_amount";

	/**
	 * 上次支付方式的银行代码，没有记录时为空
	 */
	public static String getLastPayType(Context context) {
		return PreferenceUtil.get(context, KEY_LAST_PAY_TYPE);
	}

	public static void saveLastPayType(Context context, String bankCode) {
		PreferenceUtil.put(context, KEY_LAST_PAY_TYPE, bankCode == null ? "" : bankCode);
	}

	/**
	 * 金额单位为分
	 */
	public static void saveLastAmount(Context context, String amount) {
		PreferenceUtil.put(context, KEY_LAST_PAY_AMOUNT, amount == null ? "" : amount);
	}
}
