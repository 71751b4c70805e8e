package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代金券信息。金额、限额单位为分（字符串形式）。
 */
public class CouponInfo {
	private String couponId;
	/** 面值 */
	private String amount;
	/** 满多少可用 */
	private String limit;
	/** 折扣角标，如 "8折" */
	private String discount;
	private String desc;
	/** 适用的游戏 */
	private String[] games;
	private String startDate;
	private String endDate;
	/** using、soon、future、used、invalid */
	private String status;
	private boolean checked;

	public static CouponInfo fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		CouponInfo info = new CouponInfo();
		info.couponId = json.optString("coupon_id");
		info.amount = json.optString("amount", "0");
		info.limit = json.optString("limit");
		info.discount = json.optString("discount");
		info.desc = json.optString("desc");
		JSONArray games = json.optJSONArray("games");
		if (games != null) {
			info.games = new String[games.length()];
			for (int i = 0; i < games.length(); i++) {
				info.games[i] = games.optString(i);
			}
		}
		info.startDate = json.optString("start_date");
		info.endDate = json.optString("end_date");
		info.status = json.optString("status");
		return info;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getAmount() {
		return amount;
	}

	public String getCouponAmount() {
		return amount;
	}

	public String getFavourAmount() {
		return amount;
	}

	public String getLimit() {
		return limit;
	}

	public String getCouponLimit() {
		return limit;
	}

	public String getFavourLimit() {
		return limit;
	}

	public String getDiscount() {
		return discount;
	}

	public String getFavourDesc() {
		return desc;
	}

	public String[] getGames() {
		return games;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStatus() {
		return status;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
