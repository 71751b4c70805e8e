package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.pay.CouponInfo;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 用兑换码兑换代金券。参数：access token, qid, 兑换码
 */
public class ExchangeCouponTask extends PayApiTask {

	public ExchangeCouponTask(Context context, ResultCallback callback, boolean post) {
		super(context, callback, post);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/coupon/exchange.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String accessToken = getParam(0, params);
		String qid = getParam(1, params);
		String code = getParam(2, params);
		// All three values are required; if any is empty, its name is logged and no request is
		// sent.
		if (isMissing("access token", accessToken) || isMissing("qid", qid) || isMissing("code", code)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("access_token", accessToken);
		args.put("user_id", qid);
		// Only the code is trimmed, so stray spaces in a typed code are dropped. Token and qid are
		// sent as given.
		args.put("code", code.trim());
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		ExchangeResult res = new ExchangeResult();
		res.parseError(json);
		if (res.isSuccess()) {
			res.coupon = CouponInfo.fromJson(json.optJSONObject("coupon"));
			// On success a "msg" field replaces the error text, so getMessage() returns the
			// server's notice.
			if (json.has("msg")) {
				res.errorMsg = json.optString("msg");
			}
		}
		return res;
	}

	/**
	 * 成功时带兑换到的代金券；提示信息取 getMessage()
	 */
	public static class ExchangeResult extends ApiResult {
		private CouponInfo coupon;

		public CouponInfo getCoupon() {
			return coupon;
		}
	}
}
