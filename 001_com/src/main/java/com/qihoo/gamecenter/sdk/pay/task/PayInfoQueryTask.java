package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询用户的支付密码状态（手机支付密码、360币支付密码是否开启）。参数：qid
 */
public class PayInfoQueryTask extends PayApiTask {

	public PayInfoQueryTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/pay/query_pay_info.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		if (isMissing("qid", qid)) {
			return null;
		}
		// The Q and T login cookie values are required. Without a cookie array no request is sent.
		String[] qtCookies = getQtCookieValues();
		if (qtCookies == null) {
			// isMissing is called with null only to log the missing name.
			isMissing("qtCookies", null);
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("user_id", qid);
		// Either value may be "" if that cookie was not in the array.
		args.put("qcookie", qtCookies[0]);
		args.put("tcookie", qtCookies[1]);
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		PayInfoResult res = new PayInfoResult();
		res.parseError(json);
		if (res.isSuccess()) {
			// Only exactly 1 counts as open. An absent field reads as 0, and both flags stay false
			// when the query fails.
			res.payPwdOpen = json.optInt("has_mobilepwd") == 1;
			res.qcoinPwdOpen = json.optInt("has_qcoinpwd") == 1;
		}
		return res;
	}

	public static class PayInfoResult extends ApiResult {
		private boolean payPwdOpen;
		private boolean qcoinPwdOpen;

		/** 是否已开启手机支付密码 */
		public boolean isPayPwdOpen() {
			return payPwdOpen;
		}

		/** 是否已开启360币支付密码 */
		public boolean isQcoinPwdOpen() {
			return qcoinPwdOpen;
		}
	}
}
