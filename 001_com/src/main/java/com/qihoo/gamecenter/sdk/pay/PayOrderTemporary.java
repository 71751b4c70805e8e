package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;

/**
 * 临时订单：360币余额不足转去充值时，保存原订单的信息，充值成功后据此继续支付原订单。
 * 同一时刻只保存一个临时订单。
 */
public class PayOrderTemporary {
	private boolean screenOrientation;
	private String accessToken;
	private String qihooUserId;
	private String accountValue;
	private String amount;
	private String couponId;
	private String couponAmount;
	private String rate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appExt1;
	private String appExt2;
	private String appOrderId;

	private PayOrderTemporary() {
	}

	public boolean isScreenOrientation() {
		return screenOrientation;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getQihooUserId() {
		return qihooUserId;
	}

	/** 生成临时订单时的360币余额（分） */
	public String getAccountValue() {
		return accountValue;
	}

	public String getAmount() {
		return amount;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public String getRate() {
		return rate;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductId() {
		return productId;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public String getAppExt1() {
		return appExt1;
	}

	public String getAppExt2() {
		return appExt2;
	}

	public String getAppOrderId() {
		return appOrderId;
	}

	/**
	 * 从支付 Intent 生成临时订单，commit 后成为当前临时订单
	 */
	public static class PayOrderTemporaryBuilder {
		private static volatile PayOrderTemporary current;

		private final PayOrderTemporary order = new PayOrderTemporary();

		public PayOrderTemporaryBuilder(Intent intent) {
			order.screenOrientation = intent.getBooleanExtra("screen_orientation", true);
			order.accessToken = intent.getStringExtra("access_token");
			order.qihooUserId = intent.getStringExtra("qihoo_user_id");
			order.accountValue = intent.getStringExtra("qihoo_amount");
			order.amount = intent.getStringExtra("amount");
			order.couponId = intent.getStringExtra("coupon_id");
			order.couponAmount = intent.getStringExtra("coupon_amount");
			order.rate = intent.getStringExtra("rate");
			order.productName = intent.getStringExtra("product_name");
			order.productId = intent.getStringExtra("product_id");
			order.notifyUri = intent.getStringExtra("notify_uri");
			order.appName = intent.getStringExtra("app_name");
			order.appUserName = intent.getStringExtra("app_user_name");
			order.appUserId = intent.getStringExtra("app_user_id");
			order.appExt1 = intent.getStringExtra("app_ext_1");
			order.appExt2 = intent.getStringExtra("app_ext_2");
			order.appOrderId = intent.getStringExtra("app_order_id");
		}

		public PayOrderTemporary commit() {
			current = order;
			return order;
		}

		/**
		 * 当前临时订单，没有时为 null
		 */
		public static PayOrderTemporary getCurrent() {
			return current;
		}

		public static void clear() {
			current = null;
		}
	}
}
