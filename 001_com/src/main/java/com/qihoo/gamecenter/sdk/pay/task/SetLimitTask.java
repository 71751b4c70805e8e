package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 设置小额免密支付的额度。参数：qid, access token, 额度（分）, 开关（"Y" 开启, "N" 关闭）,
 * 支付密码验证得到的令牌
 */
public class SetLimitTask extends PayApiTask {

	public SetLimitTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/bankpay/set_limit.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		String accessToken = getParam(1, params);
		String limit = getParam(2, params);
		String limitSwitch = getParam(3, params);
		// The first four values are required. pwd_token is optional and left out when empty.
		if (isMissing("qid", qid) || isMissing("access token", accessToken) || isMissing("limit", limit)
				|| isMissing("limit switch", limitSwitch)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("user_id", qid);
		args.put("access_token", accessToken);
		args.put("pin_amount", limit);
		// The switch value is sent as given. Nothing here checks that it is "Y" or "N".
		args.put("limit_switch", limitSwitch);
		putIfNotEmpty(args, "pwd_token", getParam(4, params));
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
