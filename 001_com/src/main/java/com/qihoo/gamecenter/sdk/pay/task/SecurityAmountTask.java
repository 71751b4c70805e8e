package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 修改银行卡支付的安全额度（超过额度需要短信验证）。参数：qid, access token, 额度（分）
 */
public class SecurityAmountTask extends PayApiTask {

	public SecurityAmountTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/bankpay/set_security_amount.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		String accessToken = getParam(1, params);
		String amount = getParam(2, params);
		// All three values are required. The amount is passed through unchecked, in fen, so
		// "50000" means 500 yuan.
		if (isMissing("qid", qid) || isMissing("access token", accessToken) || isMissing("amount", amount)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("user_id", qid);
		args.put("access_token", accessToken);
		args.put("security_amount", amount);
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		// This call has no payload beyond the error code and message.
		Result res = new Result();
		res.parseError(json);
		return res;
	}

	public static class Result extends ApiResult {
	}
}
