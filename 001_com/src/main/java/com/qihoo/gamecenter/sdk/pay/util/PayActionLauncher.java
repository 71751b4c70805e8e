package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayApiTask;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付模块中的页面跳转，以及回调给调用方的支付结果
 */
public class PayActionLauncher {
	private static final String CONTAINER_ACTIVITY = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

	/** 代金券选择页返回时的 requestCode */
	public static final int REQUEST_COUPON_SELECT = 108;

	/**
	 * 支付结果回调数据。code：0 成功，-1 取消，-2 处理中，1 失败，4010201/4009911 登录失效
	 */
	public static String buildResult(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("error_code", code);
			json.put("error_msg", getResultMessage(code));
		} catch (JSONException e) {
			PayLogger.error("PayActionLauncher", e.toString());
		}
		return json.toString();
	}

	private static String getResultMessage(int code) {
		switch (code) {
		case 0:
			return "支付成功";
		case -1:
			return "支付取消";
		case -2:
			return "订单处理中";
		case 4010201:
		case 4009911:
			return "登录已失效";
		default:
			return "支付失败";
		}
	}

	public static boolean isRecharge(Intent intent) {
		return intent != null && intent.getBooleanExtra("isRecharge", false);
	}

	/**
	 * 支付宝、微信支付下单请求的地址：订单信息来自支付 Intent，参数签名后拼在地址后
	 */
	public static String buildOrderUrl(Context context, Intent payIntent, boolean isRecharge) {
		TreeMap<String, String> args = new TreeMap<String, String>();
		PayApiTask.putOrderParams(args, payIntent, isRecharge);
		args.put("app_key", DisplayUtil.getAppKey(context));
		PayApiTask.putIfNotEmpty(args, "bank_code", payIntent.getStringExtra("bank_code"));
		PayApiTask.putIfNotEmpty(args, "coupon_id", payIntent.getStringExtra("coupon_id"));
		PayApiTask.putIfNotEmpty(args, "coupon_amount", payIntent.getStringExtra("coupon_amount"));
		PayApiTask.putIfNotEmpty(args, "pay_token", payIntent.getStringExtra("pay_token"));
		return "https://mgame.360.cn/pay/order_third.json?"
				+ DisplayUtil.buildSignedQuery(args, DisplayUtil.getAppSecret(context));
	}

	/**
	 * 在SDK内打开 functionCode 对应的页面，基于 source 的参数
	 */
	private static Intent containerIntent(Context context, Intent source, int functionCode) {
		Intent intent = source == null ? new Intent() : new Intent(source);
		intent.setComponent(null);
		intent.putExtra("function_code", functionCode);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(context, CONTAINER_ACTIVITY);
		return intent;
	}

	/**
	 * 完成中间步骤（如绑定手机）后，用原来的 Intent 继续之前的流程
	 */
	public static void continueWithIntent(Activity activity, Intent intent, String step) {
		if (activity == null || intent == null) {
			return;
		}
		Intent next = new Intent(intent);
		next.putExtra("is_in_sdk_call", true);
		next.putExtra("finished_step", step);
		next.setClassName(activity, CONTAINER_ACTIVITY);
		PayLogger.info("PayActionLauncher", "continue after ", step);
		activity.startActivity(next);
	}

	/**
	 * 以银行卡支付方式重新打开支付页，添加新卡；style 为添卡页样式
	 */
	public static void launchAddCard(Activity activity, Intent payIntent, String style) {
		Intent intent = containerIntent(activity, payIntent, 1025);
		intent.putExtra("pay_type_default", "BANK_QUICKPAY");
		intent.putExtra("add_card_style", style);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 打开客服页，tab 为默认显示的页签
	 */
	public static void openCustomerService(Activity activity, Intent source, String tab) {
		Intent intent = containerIntent(activity, source, 2057);
		intent.putExtra("custom_service_default_tab", tab);
		activity.startActivity(intent);
	}

	/**
	 * 打开账户管理页的某一项（bank、phone、paypwd、record 等）
	 */
	public static void openMenuPage(Activity activity, Intent source, String menu) {
		if (TextUtils.isEmpty(menu) || "cancel".equalsIgnoreCase(menu)) {
			return;
		}
		Intent intent = containerIntent(activity, source, 1028);
		intent.putExtra("checked_menu", menu);
		activity.startActivity(intent);
	}

	/**
	 * 打开代金券选择页，选择结果以 REQUEST_COUPON_SELECT 返回
	 */
	public static void startCouponSelect(Activity activity, Intent payIntent) {
		Intent intent = containerIntent(activity, payIntent, 1032);
		activity.startActivityForResult(intent, REQUEST_COUPON_SELECT);
	}
}
