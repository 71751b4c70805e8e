package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询各状态代金券的数量。参数：access token, qid
 */
public class QueryCouponTotalTask extends PayApiTask {

	public QueryCouponTotalTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/coupon/total.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String accessToken = getParam(0, params);
		String qid = getParam(1, params);
		if (isMissing("access token", accessToken) || isMissing("qid", qid)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("access_token", accessToken);
		args.put("user_id", qid);
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		Result res = new Result();
		res.parseError(json);
		if (res.isSuccess()) {
			// The counts are kept as strings. An absent field becomes "0". On failure the fields
			// keep their initial "0", so check isSuccess() before trusting a zero.
			res.usingCount = json.optString("using", "0");
			res.futureCount = json.optString("future", "0");
			res.historyCount = json.optString("history", "0");
			res.adCount = json.optString("ad", "0");
		}
		return res;
	}

	public static class Result extends ApiResult {
		/**
		 * The "0" defaults keep these getters from returning null, even for a failed query.
		 */
		private String usingCount = "0";
		private String futureCount = "0";
		private String historyCount = "0";
		private String adCount = "0";

		/** 可用代金券数 */
		public String getUsingCount() {
			return usingCount;
		}

		/** 未生效代金券数 */
		public String getFutureCount() {
			return futureCount;
		}

		/** 已使用、已过期代金券数 */
		public String getHistoryCount() {
			return historyCount;
		}

		/** 为 "0" 时显示兑换广告 */
		public String getAdCount() {
			return adCount;
		}
	}
}
