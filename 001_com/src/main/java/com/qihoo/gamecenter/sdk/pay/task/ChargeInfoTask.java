package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询充值活动配置：活动时间、返利区间、广告、提示。参数：qid, access token, 场景（"2" 为360币充值）
 */
public class ChargeInfoTask extends PayApiTask {

	public ChargeInfoTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/qcoin/charge_info.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		String accessToken = getParam(1, params);
		if (isMissing("qid", qid) || isMissing("access token", accessToken)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("user_id", qid);
		args.put("access_token", accessToken);
		// The scene type is sent only when given, and "2" means 360 coin recharge.
		putIfNotEmpty(args, "type", getParam(2, params));
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		ChargeInfoResult res = new ChargeInfoResult();
		res.parseError(json);
		// On failure every field stays null, including both arrays.
		if (!res.isSuccess()) {
			return res;
		}
		// Absent or JSON-null fields become null, not an empty string.
		res.serverTime = optText(json, "server_time");
		JSONObject activity = json.optJSONObject("activity");
		if (activity != null) {
			res.activityId = optText(activity, "id");
			res.activityType = optText(activity, "type");
			res.activityStart = optText(activity, "start_time");
			res.activityEnd = optText(activity, "end_time");
			res.activityText = optText(activity, "text");
			res.appExt1 = optText(activity, "app_ext_1");
			// Without an activity object or a rebate array, rebateRanges stays null.
			JSONArray ranges = activity.optJSONArray("rebate");
			if (ranges != null) {
				// The array has the same length as the JSON array, and every slot holds an item.
				res.rebateRanges = new ChargeRebateRange[ranges.length()];
				for (int i = 0; i < ranges.length(); i++) {
					JSONObject range = ranges.optJSONObject(i);
					ChargeRebateRange item = new ChargeRebateRange();
					// An entry that is not an object still yields an item, with min, max and ratio
					// all null. Missing keys default to "0", "0" and "100".
					if (range != null) {
						item.min = range.optString("min", "0");
						item.max = range.optString("max", "0");
						item.ratio = range.optString("ratio", "100");
					}
					res.rebateRanges[i] = item;
				}
			}
		}
		res.tipFlag = optText(json, "tip_flag");
		res.tipText = optText(json, "tip_text");
		JSONArray ads = json.optJSONArray("ads");
		if (ads != null) {
			// Entries that are not objects leave null slots, so callers must skip nulls in
			// adItems.
			res.adItems = new ChargeAdItem[ads.length()];
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.optJSONObject(i);
				if (ad != null) {
					ChargeAdItem item = new ChargeAdItem();
					item.imageUrl = optText(ad, "pic_url");
					item.linkUrl = optText(ad, "link_url");
					item.startTime = optText(ad, "start_time");
					item.endTime = optText(ad, "end_time");
					item.bbsTitle = optText(ad, "bbs_title");
					res.adItems[i] = item;
				}
			}
		}
		return res;
	}

	/**
	 * 字段不存在或为 null 时返回 null
	 */
	private static String optText(JSONObject json, String key) {
		// isNull is true for both a missing key and a JSON null. Other values become text, so 5
		// gives "5".
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * 充值活动配置。时间为 yyyy-MM-dd HH:mm:ss 格式的字符串。
	 */
	public static class ChargeInfoResult extends ApiResult {
		private String serverTime;
		private String activityId;
		private String activityType;
		private String activityStart;
		private String activityEnd;
		private String activityText;
		private String appExt1;
		private String tipFlag;
		private String tipText;
		/**
		 * Null when the activity or rebate data is absent. Non-null arrays may still be empty.
		 */
		private ChargeRebateRange[] rebateRanges;
		/**
		 * Null when ads is absent. Slots may be null, as set during parsing.
		 */
		private ChargeAdItem[] adItems;

		public String getServerTime() {
			return serverTime;
		}

		public void setServerTime(String serverTime) {
			this.serverTime = serverTime;
		}

		public String getActivityId() {
			return activityId;
		}

		/** "2" 为限时返利活动 */
		public String getActivityType() {
			return activityType;
		}

		public String getActivityStart() {
			return activityStart;
		}

		public String getActivityEnd() {
			return activityEnd;
		}

		public String getActivityText() {
			return activityText;
		}

		public String getAppExt1() {
			return appExt1;
		}

		/** 为 "1" 时显示提示文字 */
		public String getTipFlag() {
			return tipFlag;
		}

		public String getTipText() {
			return tipText;
		}

		public ChargeRebateRange[] getRebateRanges() {
			return rebateRanges;
		}

		public ChargeAdItem[] getAdItems() {
			return adItems;
		}
	}

	/**
	 * 返利区间：充值金额在 [min, max] 内时按 ratio（百分比）计费
	 */
	public static class ChargeRebateRange {
		/**
		 * Kept as strings exactly as sent, so callers parse them. The defaults "0" and "100" apply
		 * only to missing keys.
		 */
		private String min;
		private String max;
		private String ratio;

		public String getMin() {
			return min;
		}

		public String getMax() {
			return max;
		}

		public String getRatio() {
			return ratio;
		}
	}

	/**
	 * 充值页广告
	 */
	public static class ChargeAdItem {
		private String imageUrl;
		private String linkUrl;
		private String startTime;
		private String endTime;
		private String bbsTitle;

		public String getImageUrl() {
			return imageUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		/** 链接到论坛时的帖子标题 */
		public String getBbsTitle() {
			return bbsTitle;
		}
	}
}
