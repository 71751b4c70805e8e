package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 解除银行卡绑定。参数：qid, access token, 卡的绑定订单号, 银行ID
 */
public class UnbindCardTask extends PayApiTask {

	public UnbindCardTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/bankpay/unbind.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		String accessToken = getParam(1, params);
		String cardId = getParam(2, params);
		// The bank id is optional and left out when empty.
		if (isMissing("qid", qid) || isMissing("access token", accessToken) || isMissing("card id", cardId)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("user_id", qid);
		args.put("access_token", accessToken);
		// The card id is sent inside quick_info, built by CreditUtil, rather than as a plain
		// parameter.
		args.put("quick_info", CreditUtil.buildBindCardInfo(context, cardId, null, null));
		putIfNotEmpty(args, "bank_id", getParam(3, params));
		// The device info is added only when CreditUtil returns a non-empty value.
		putIfNotEmpty(args, "risk_control", CreditUtil.buildDeviceInfoJson(context, true));
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		Result res = new Result();
		res.parseError(json);
		return res;
	}

	public static class Result extends ApiResult {
	}
}
