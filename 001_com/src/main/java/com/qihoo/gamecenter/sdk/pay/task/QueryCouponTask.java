package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.pay.CouponInfo;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页查询代金券。参数：access token, qid, 场景（"1" 支付时可用, "2" 全部）,
 * 状态（"1" 可用, "2" 未生效, "3" 已使用或过期）, 起始位置（每页20条）
 */
public class QueryCouponTask extends PayApiTask {

	public QueryCouponTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/coupon/query.json";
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
		// scene, status and start are optional. An empty value leaves the key out of the request.
		putIfNotEmpty(args, "scene", getParam(2, params));
		putIfNotEmpty(args, "status", getParam(3, params));
		putIfNotEmpty(args, "start", getParam(4, params));
		// The page size is fixed at 20, so the third page starts at "40".
		args.put("count", "20");
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		Result res = new Result();
		res.parseError(json);
		if (!res.isSuccess()) {
			// On failure the callback gets null, and the error code and message are not passed on.
			return null;
		}
		JSONArray list = json.optJSONArray("coupons");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				CouponInfo info = CouponInfo.fromJson(list.optJSONObject(i));
				// Entries for which CouponInfo.fromJson returns null are skipped, so the list can
				// be shorter than the array.
				if (info != null) {
					res.coupons.add(info);
				}
			}
		}
		return res;
	}

	/**
	 * 查询失败时回调的结果为 null
	 */
	public static class Result extends ApiResult {
		private ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();

		public ArrayList<CouponInfo> getCoupons() {
			return coupons;
		}
	}
}
