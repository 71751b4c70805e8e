package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * 本次支付可用的支付方式，以及支付流程步骤的记录
 */
public class PayTypeLoader {

	/**
	 * 支付方式按以下顺序给出；调用方通过 pay_type_definition 限定可用的支付方式（360币不受限定），
	 * pay_type_default 指定的支付方式排在最前。金额单位为分。
	 */
	public static List<PayType> loadPayTypes(Activity activity, Intent intent) {
		// This is the fixed catalogue in display order, with limits in cents. 100000000 is
		// 1,000,000 yuan, 5000000 is 50,000 yuan, and 100000 is 1,000 yuan.
		List<PayType> all = new ArrayList<PayType>();
		all.add(create("360bi", "360币", 1, 100000000, "确认支付", null, 0, true, false));
		all.add(create("BANK_QUICKPAY", "银行卡", 100, 5000000, "立即支付", null, 0, true, true));
		all.add(create("zfb", "支付宝", 100, 5000000, "立即支付", null, 0, true, true));
		all.add(create("MOBILE_WEIXIN", "微信支付", 100, 5000000, "立即支付", null, 0, true, true));
		// Card types only take the listed face values, defaulting to 1000 (10 yuan) or 5000 (50
		// yuan). They allow no coupon and no 360bi deduction.
		all.add(create("JCARD", "骏网一卡通", 100, 100000, "立即充值",
				new String[] { "1000", "2000", "3000", "5000", "10000" }, 1000, false, false));
		all.add(create("MOBILE_CARD", "手机充值卡", 1000, 100000, "立即充值",
				new String[] { "1000", "2000", "3000", "5000", "10000", "20000", "30000", "50000" }, 5000, false, false));

		String[] definitions = intent == null ? null : intent.getStringArrayExtra("pay_type_definition");
		List<PayType> result = new ArrayList<PayType>();
		for (PayType payType : all) {
			// 360bi is always kept, even when pay_type_definition leaves it out.
			if ("360bi".equalsIgnoreCase(payType.getBankCode()) || isDefined(definitions, payType.getBankCode())) {
				result.add(payType);
			}
		}

		String defaultType = intent == null ? null : intent.getStringExtra("pay_type_default");
		if (!TextUtils.isEmpty(defaultType)) {
			for (int i = 0; i < result.size(); i++) {
				if (defaultType.equalsIgnoreCase(result.get(i).getBankCode())) {
					// Moves the match to the front and keeps the others in order. A default that
					// is unknown, or was filtered out above, changes nothing.
					result.add(0, result.remove(i));
					break;
				}
			}
		}
		return result;
	}

	private static boolean isDefined(String[] definitions, String bankCode) {
		// A missing or empty definition list allows every type.
		if (definitions == null || definitions.length == 0) {
			return true;
		}
		for (String definition : definitions) {
			// The comparison ignores case, so "ZFB" in the definitions matches "zfb".
			if (bankCode.equalsIgnoreCase(definition)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * couponEnabled：可使用代金券；qcoinEnabled：可用360币抵扣
	 */
	private static PayType create(String bankCode, String name, int minMoney, int maxMoney, String actionText,
			String[] amountOptions, int defaultAmount, boolean couponEnabled, boolean qcoinEnabled) {
		PayType payType = new PayType(bankCode, name, 0, minMoney, maxMoney, "", actionText, 1.0f, "",
				amountOptions, null, 0, defaultAmount, couponEnabled ? 1 : 0, qcoinEnabled ? 1 : 0);
		return payType;
	}

	/**
	 * 记录支付流程当前所在的步骤；step 为 null 时清除记录
	 */
	public static void recordStep(Activity activity, Intent intent, PayStep step) {
		// Without an intent, nothing is recorded and nothing is logged.
		if (intent == null) {
			return;
		}
		if (step == null) {
			intent.removeExtra("pay_step");
			return;
		}
		intent.putExtra("pay_step", step.getName());
		PayLogger.info("PayTypeLoader", "pay step ", step.getName(), " after ", step.getElapsed(), "ms");
	}
}
