package com.qihoo.gamecenter.sdk.pay.credit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.task.PayApiTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 360币支付：先向服务端下单，取得支付令牌后打开360币支付页面。
 * 支付页面的结果以 onActivityResult(REQUEST_CODE, ...) 返回给当前页面，由页面查询订单结果；
 * 下单失败时直接以 listener 回调失败。
 */
public class CreditPayer {
	/** 360币支付页面的 requestCode */
	public static final int REQUEST_CODE = 2;

	private final Activity activity;
	private final Intent payIntent;
	private final PayDelegate.PayListener listener;

	/**
	 * listener must be non-null. Every order failure, and the start notice, goes through it.
	 */
	public CreditPayer(Activity activity, Intent payIntent, PayDelegate.PayListener listener) {
		this.activity = activity;
		this.payIntent = payIntent;
		this.listener = listener;
	}

	public void start() {
		new QcoinOrderTask(activity, payIntent, new HttpAsyncTask.ResultCallback() {
			@Override
			public void onComplete(int code, String message, Object result) {
				onOrdered(code, message, (QcoinOrderResult) result);
			}
		}).execute();
	}

	private void onOrdered(int code, String message, QcoinOrderResult result) {
		// A non-zero task code is passed on as LOCERROR with the task's message, and the reply is
		// not examined.
		if (code != 0) {
			listener.onPayResult(PayStatus.LOCERROR, "", message);
			return;
		}
		if (result == null) {
			listener.onPayResult(PayStatus.ORDER_FAILURE, "", "下单失败，请稍后重试~");
			return;
		}
		if (!result.isSuccess()) {
			int errorCode = result.getErrorCode();
			PayStatus status = PayStatus.ORDER_FAILURE;
			// 4010201 and 4010202 map to TOKEN_INVALID; 4009911 through 4009914 map to QT_INVALID.
			// Any other error code is ORDER_FAILURE.
			if (errorCode == 4010201 || errorCode == 4010202) {
				status = PayStatus.TOKEN_INVALID;
			} else if (errorCode == 4009911 || errorCode == 4009912 || errorCode == 4009913 || errorCode == 4009914) {
				status = PayStatus.QT_INVALID;
			}
			listener.onPayResult(status, "", result.getMessage());
			return;
		}
		// A success without a token cannot open the pay page, so it is reported as an order
		// failure.
		if (TextUtils.isEmpty(result.token)) {
			listener.onPayResult(PayStatus.ORDER_FAILURE, "", "下单失败，请稍后重试~");
			return;
		}
		PayLogger.info("CreditPayer", "order ", result.orderId, " created, start 360bi pay");
		// The listener hears only that paying has started. The final result comes back through
		// onActivityResult with REQUEST_CODE.
		listener.onPayStatus(true, "");
		QcoinUtil.setResFullPath("360sdk_res/res_424_7.dat");
		Intent intent = RootActivity.createIntent(activity, PayAct.class, PayUtils.nextSecondSequence());
		intent.putExtra("token", result.token);
		intent.putExtra("seckey", result.secKey);
		intent.putExtra("order_id", result.orderId);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 360币支付下单，订单信息取自支付 Intent
	 */
	private static class QcoinOrderTask extends PayApiTask {
		private final Intent payIntent;

		QcoinOrderTask(Context context, Intent payIntent, HttpAsyncTask.ResultCallback callback) {
			super(context, callback);
			this.payIntent = payIntent;
		}

		@Override
		protected String getPostUrl() {
			return "https://mgame.360.cn/qcoin/order.json";
		}

		@Override
		protected TreeMap<String, String> buildParams(Context context, String... params) {
			// Without an intent or access_token no params are built, and null is returned.
			if (payIntent == null || isMissing("access token", payIntent.getStringExtra("access_token"))) {
				return null;
			}
			TreeMap<String, String> args = new TreeMap<String, String>();
			// isRecharge defaults to false when the extra is absent.
			putOrderParams(args, payIntent, payIntent.getBooleanExtra("isRecharge", false));
			args.put("bank_code", "360bi");
			// Optional fields are sent only when the intent carries a non-empty value.
			putIfNotEmpty(args, "coupon_id", payIntent.getStringExtra("coupon_id"));
			putIfNotEmpty(args, "coupon_amount", payIntent.getStringExtra("coupon_amount"));
			putIfNotEmpty(args, "pay_token", payIntent.getStringExtra("pay_token"));
			putIfNotEmpty(args, "pwd_token", payIntent.getStringExtra("pwd_token"));
			return args;
		}

		@Override
		protected Object parseResult(JSONObject json) {
			// parseError runs first so isSuccess and getErrorCode reflect the reply. The order
			// fields are read either way and are "" when absent.
			QcoinOrderResult res = new QcoinOrderResult();
			res.parseError(json);
			res.orderId = json.optString("order_id");
			res.token = json.optString("token");
			res.secKey = json.optString("seckey");
			return res;
		}
	}

	private static class QcoinOrderResult extends PayApiTask.ApiResult {
		private String orderId;
		private String token;
		private String secKey;
	}
}
