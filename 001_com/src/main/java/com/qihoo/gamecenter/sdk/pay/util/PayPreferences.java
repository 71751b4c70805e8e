package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;

/**
 * 支付相关的本地设置
 */
public class PayPreferences {
	private static final String KEY_SECURITY_AMOUNT = "security_amount";

	/**
	 * 保存银行卡支付的安全额度，单位分
	 */
	public static void saveSecurityAmount(Context context, long amount) {
		PreferenceUtil.put(context, KEY_SECURITY_AMOUNT, amount);
	}
}
