package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询360币余额，参数：qid, access token
 */
public class BalanceQueryTask extends PayApiTask {

	public BalanceQueryTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/qcoin/query_balance.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		String accessToken = getParam(1, params);
		// A missing qid or token returns null instead of a parameter map.
		if (isMissing("qid", qid) || isMissing("access token", accessToken)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		// The server expects the qid under user_id.
		args.put("user_id", qid);
		args.put("access_token", accessToken);
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		BalanceQueryResult res = new BalanceQueryResult();
		res.parseError(json);
		if (res.isSuccess()) {
			// -999999999 is kept when the call failed or the field is absent. Callers must compare
			// against it before showing a balance.
			res.balance = json.optLong("balance", -999999999L);
		}
		return res;
	}

	/**
	 * 余额以元为单位，查询失败时为 -999999999
	 */
	public static class BalanceQueryResult extends ApiResult {
		private long balance = -999999999L;

		public long getBalance() {
			return balance;
		}

		/**
		 * Returns the same value as getBalance.
		 */
		public long getAmount() {
			return balance;
		}
	}
}
