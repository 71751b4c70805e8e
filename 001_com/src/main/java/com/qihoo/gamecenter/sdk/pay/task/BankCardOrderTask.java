package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 银行卡（快捷支付）下单。参数顺序：
 * 0 绑定ID, 1 卡号, 2 有效期, 3 CVV2, 4 手机号, 5 支付金额, 6 身份证号, 7 持卡人,
 * 8 卡密码, 9 预留手机号, 10 银行代码, 12 同意协议, 13 代金券ID, 14 代金券金额,
 * 15 使用的360币, 16 支付密码令牌
 */
public class BankCardOrderTask extends PayApiTask {
	private final boolean isRecharge;
	private final Intent intent;

	public BankCardOrderTask(Context context, boolean isRecharge, ResultCallback callback, Intent intent) {
		super(context, callback);
		this.isRecharge = isRecharge;
		this.intent = intent;
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/bankpay/order.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		// The user id and access token come from the intent, not from params. Without both, no
		// request map is built.
		if (intent == null || params == null) {
			return null;
		}
		if (isMissing("qid", intent.getStringExtra("qihoo_user_id"))
				|| isMissing("access token", intent.getStringExtra("access_token"))) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		putOrderParams(args, intent, isRecharge);
		// putIfNotEmpty leaves empty values out, so optional fields are missing from the request
		// rather than empty. Index 11 is not read here.
		putIfNotEmpty(args, "amount", getParam(5, params));
		putIfNotEmpty(args, "bank_code", getParam(10, params));
		putIfNotEmpty(args, "agreement", getParam(12, params));
		putIfNotEmpty(args, "coupon_id", getParam(13, params));
		putIfNotEmpty(args, "coupon_amount", getParam(14, params));
		putIfNotEmpty(args, "qcoin_amount", getParam(15, params));
		putIfNotEmpty(args, "pay_token", getParam(16, params));
		// 卡信息整体RSA加密后传送
		args.put("quick_info", CreditUtil.buildCardInfo(context, getParam(0, params), getParam(1, params),
				getParam(2, params), getParam(3, params), getParam(4, params), getParam(6, params),
				getParam(7, params), getParam(8, params), null, null, "1"));
		// Device information is added only when it is non-empty.
		putIfNotEmpty(args, "risk_control", CreditUtil.buildDeviceInfo(context));
		putIfNotEmpty(args, "reserved_mobile", getParam(9, params));
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		BankCardOrderResult res = new BankCardOrderResult();
		res.parseError(json);
		// The order id is read even on failure, so an error result may still carry one.
		res.orderId = json.optString("order_id");
		if (res.isSuccess()) {
			// On failure all flags stay false, and the SMS code length and interval stay 0 rather
			// than 6 and 60.
			res.needVerify = json.optInt("need_verify") == 1;
			res.payPwdNeeded = json.optInt("need_pay_pwd") == 1;
			res.smsNeeded = json.optInt("need_sms") == 1;
			res.sentSms = json.optInt("sms_sent") == 1;
			// When the server omits them, a 6-digit SMS code and a 60-second resend interval are
			// assumed.
			res.smsCodeLen = json.optInt("sms_code_len", 6);
			res.channelType = json.optString("channel_type");
			res.interval = json.optInt("interval", 60);
		}
		return res;
	}

	/**
	 * 下单结果：需要验证时给出需要的验证方式（支付密码、短信）
	 */
	public static class BankCardOrderResult extends ApiResult {
		private String orderId;
		private boolean needVerify;
		private boolean payPwdNeeded;
		private boolean smsNeeded;
		private boolean sentSms;
		private int smsCodeLen;
		private String channelType;
		private int interval;

		public String getOrderId() {
			return orderId;
		}

		public boolean isNeedVerify() {
			return needVerify;
		}

		public boolean isPayPwdNeeded() {
			return payPwdNeeded;
		}

		public boolean isSmsNeeded() {
			return smsNeeded;
		}

		/** 下单时服务端是否已发送短信验证码 */
		public boolean hasSentSms() {
			return sentSms;
		}

		public int getSmsCodeLen() {
			return smsCodeLen;
		}

		public String getChannelType() {
			return channelType;
		}

		/** 短信重发间隔，秒 */
		public int getInterval() {
			return interval;
		}
	}
}
