package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 充值卡（骏网一卡通、手机充值卡）下单。参数：卡号, 卡密码, 卡面额（手机充值卡）
 */
public class OrderPayTask extends PayApiTask {
	private final Intent intent;

	public OrderPayTask(Context context, ResultCallback callback, Intent intent) {
		super(context, callback);
		this.intent = intent;
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/cardpay/order.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		// The order details come from the payment Intent, so without it no request is built.
		if (intent == null) {
			return null;
		}
		String cardNo = getParam(0, params);
		String cardPwd = getParam(1, params);
		if (isMissing("card number", cardNo) || isMissing("card password", cardPwd)
				|| isMissing("access token", intent.getStringExtra("access_token"))) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		// The isRecharge extra decides whether order_type is "recharge" or "pay".
		putOrderParams(args, intent, intent.getBooleanExtra("isRecharge", false));
		putIfNotEmpty(args, "bank_code", intent.getStringExtra("bank_code"));
		args.put("card_no", cardNo);
		args.put("card_pwd", cardPwd);
		// The third parameter is optional. When it is empty, card_amount is left out.
		putIfNotEmpty(args, "card_amount", getParam(2, params));
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		OrderPayResult res = new OrderPayResult();
		res.parseError(json);
		// order_id is read even on failure. optString gives "" when the field is absent.
		res.orderId = json.optString("order_id");
		return res;
	}

	public static class OrderPayResult extends ApiResult {
		private String orderId;

		public String getOrderId() {
			return orderId;
		}
	}
}
