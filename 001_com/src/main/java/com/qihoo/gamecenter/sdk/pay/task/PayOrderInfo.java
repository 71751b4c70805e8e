package com.qihoo.gamecenter.sdk.pay.task;

import org.json.JSONObject;

/**
 * 订单查询结果中的订单信息
 */
public class PayOrderInfo {

	/**
	 * 订单的附加信息：支付金额、余额、赠送的代金券、抽奖、失败说明等。金额单位为分。
	 */
	public static class PayOrderExtra {
		private long amount;
		private long couponAmount;
		private String balance;
		private String tip;
		private String rechargeReward;
		private String claimFlag;
		private String shareFlag;
		private String shareExtra;
		private String couponCount;
		private String couponValue;
		private String giftCode;
		private int raffleFlag;
		private String raffleId;
		private String raffleAdUrl;
		private String addUpRaffleFlag;
		private String addUpUrl;
		private String description;
		private String hint;
		private String extraCode;
		private String extraMessage;
		private String helpUrl;

		/**
		 * A null json gives null, so callers must check the result before using it.
		 */
		public static PayOrderExtra fromJson(JSONObject json) {
			if (json == null) {
				return null;
			}
			PayOrderExtra extra = new PayOrderExtra();
			// Amounts are in fen, so 600 means 6.00 yuan. optLong gives 0 when the field is
			// absent, so 0 can also mean missing.
			extra.amount = json.optLong("amount");
			extra.couponAmount = json.optLong("coupon_amount");
			// The string fields use optString, so a parsed object holds "" for absent fields,
			// never null.
			extra.balance = json.optString("balance");
			extra.tip = json.optString("tip");
			extra.rechargeReward = json.optString("recharge_reward");
			extra.claimFlag = json.optString("claim_flag");
			extra.shareFlag = json.optString("share_flag");
			extra.shareExtra = json.optString("share_extra");
			extra.couponCount = json.optString("coupon_count");
			extra.couponValue = json.optString("coupon_value");
			extra.giftCode = json.optString("gift_code");
			// raffleFlag is 0 when the field is absent or not numeric.
			extra.raffleFlag = json.optInt("raffle_flag");
			extra.raffleId = json.optString("raffle_id");
			extra.raffleAdUrl = json.optString("raffle_ad_url");
			extra.addUpRaffleFlag = json.optString("addup_raffle_flag");
			extra.addUpUrl = json.optString("addup_url");
			extra.description = json.optString("description");
			extra.hint = json.optString("hint");
			extra.extraCode = json.optString("extra_code");
			extra.extraMessage = json.optString("extra_msg");
			extra.helpUrl = json.optString("help_url");
			return extra;
		}

		/**
		 * The total paid, in fen.
		 */
		public long getAmount() {
			return amount;
		}

		/**
		 * The coupon deduction, in fen.
		 */
		public long getCouponAmount() {
			return couponAmount;
		}

		/** 360币余额 */
		public String getBalance() {
			return balance;
		}

		public String getTip() {
			return tip;
		}

		/** 充值赠送的360币 */
		public String getRechargeReward() {
			return rechargeReward;
		}

		/** 为 "1" 时可直接领取代金券 */
		public String getClaimFlag() {
			return claimFlag;
		}

		/** 为 "1" 时分享后领取代金券 */
		public String getShareFlag() {
			return shareFlag;
		}

		public String getShareExtra() {
			return shareExtra;
		}

		public String getCouponCount() {
			return couponCount;
		}

		public String getCouponValue() {
			return couponValue;
		}

		public String getGiftCode() {
			return giftCode;
		}

		public int getRaffleFlag() {
			return raffleFlag;
		}

		public String getRaffleId() {
			return raffleId;
		}

		public String getRaffleAdUrl() {
			return raffleAdUrl;
		}

		public String getAddUpRaffleFlag() {
			return addUpRaffleFlag;
		}

		public String getAddUpUrl() {
			return addUpUrl;
		}

		/** 失败原因的补充说明 */
		public String getDescription() {
			return description;
		}

		/** 失败时的帮助提示 */
		public String getHint() {
			return hint;
		}

		public String getExtraCode() {
			return extraCode;
		}

		public String getExtraMessage() {
			return extraMessage;
		}

		public String getHelpUrl() {
			return helpUrl;
		}
	}
}
