package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 支付模块的接口请求：参数加 app_key 签名后用随机AES秘钥加密，秘钥再用RSA加密，以 k、d 两个参数POST，
 * 与 CheckCardNumTask 等请求相同。子类给出地址、业务参数和结果解析。
 */
public abstract class PayApiTask extends HttpAsyncTask {

	protected PayApiTask(Context context, ResultCallback callback) {
		this(context, callback, true);
	}

	protected PayApiTask(Context context, ResultCallback callback, boolean post) {
		super(context, callback, post);
	}

	/**
	 * 业务参数，返回 null 表示参数不全，不发请求
	 */
	protected abstract TreeMap<String, String> buildParams(Context context, String... params);

	/**
	 * 解析服务端返回的 JSON，json 不为 null
	 */
	protected abstract Object parseResult(JSONObject json);

	@Override
	protected String buildUrl(Context context, String... params) {
		return null;
	}

	@Override
	protected boolean shouldReturnRaw() {
		return true;
	}

	@Override
	protected Map buildPostParams(Context context, String... params) {
		TreeMap<String, String> args = buildParams(context, params);
		if (args == null) {
			// A null from buildParams is passed on unchanged, which means no request is sent.
			return null;
		}
		// app_key has to be added before signing so that it is part of the signed string. args is
		// a TreeMap, so its entries iterate in key order.
		args.put("app_key", DisplayUtil.getAppKey(context));
		String paramsStr = DisplayUtil.buildSignedParams(args, DisplayUtil.getAppSecret(context));
		PayLogger.debug(getClass().getSimpleName(), "params=", paramsStr);
		// AES秘钥
		this.extraInfo = DisplayUtil.generateAesKey();
		// 对称加密
		String d = EncryptUtil.encryptToBase64(paramsStr, extraInfo);
		// 加密对称密钥
		String k = RsaEncryptor.getInstance().encrypt(extraInfo);
		// extraInfo keeps this request's fresh AES key on the task. k carries that key
		// RSA-encrypted and d carries the encrypted signed params. No other field is posted.
		TreeMap<String, String> post = new TreeMap<String, String>();
		post.put("k", k);
		post.put("d", d);
		return post;
	}

	@Override
	protected Object parseContent(JSONObject json) {
		// This guard lets parseResult rely on a non-null json. A null body gives a null result.
		if (json == null) {
			return null;
		}
		PayLogger.debug(getClass().getSimpleName(), "result: ", json);
		return parseResult(json);
	}

	/**
	 * 参数为空时记录日志，返回 true
	 */
	protected final boolean isMissing(String name, String value) {
		// Both null and "" count as missing.
		if (TextUtils.isEmpty(value)) {
			PayLogger.info(getClass().getSimpleName(), name, " is null!");
			return true;
		}
		return false;
	}

	/**
	 * 登录 cookie 中 Q、T 两项的值，没有登录 cookie 时为 null
	 */
	public static String[] getQtCookieValues() {
		String[] cookies = UserSession.getCookieArray();
		if (cookies == null) {
			return null;
		}
		// A Q or T cookie that is absent stays "" rather than null. null is returned only when
		// there is no cookie array at all.
		String[] values = new String[] { "", "" };
		for (String cookie : cookies) {
			// Items are matched by prefix after trimming, so " Q=abc" gives "abc". A later
			// duplicate overwrites an earlier one.
			String item = cookie.trim();
			if (item.startsWith("Q=")) {
				values[0] = item.substring(2);
			} else if (item.startsWith("T=")) {
				values[1] = item.substring(2);
			}
		}
		return values;
	}

	/**
	 * 值不为空时加入参数
	 */
	public static void putIfNotEmpty(Map<String, String> args, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			args.put(key, value);
		}
	}

	/**
	 * 从支付 Intent 中取出订单信息：用户、商品、应用订单号、回调地址等
	 */
	public static void putOrderParams(Map<String, String> args, Intent intent, boolean isRecharge) {
		// The qihoo_user_id extra is sent under the name user_id.
		putIfNotEmpty(args, "user_id", intent.getStringExtra("qihoo_user_id"));
		String[] keys = { "access_token", "product_id", "product_name", "app_name",
				"app_user_id", "app_user_name", "app_order_id", "notify_uri", "rate", "app_ext_1", "app_ext_2" };
		for (String key : keys) {
			putIfNotEmpty(args, key, intent.getStringExtra(key));
		}
		String amount = intent.getStringExtra("pay_amount");
		// pay_amount takes precedence. If pay_amount is "" and amount is "600", "600" is sent as
		// amount.
		putIfNotEmpty(args, "amount", TextUtils.isEmpty(amount) ? intent.getStringExtra("amount") : amount);
		// order_type is always set, even when every other extra is missing.
		args.put("order_type", isRecharge ? "recharge" : "pay");
	}

	/**
	 * 接口结果的公共部分：error_code 为 0 表示成功，错误信息取 error 或 error_msg
	 */
	public static class ApiResult {
		/**
		 * The code stays -1 until parsed. Only 0 counts as success, so a response without
		 * error_code is a failure.
		 */
		protected int errorCode = -1;
		protected String errorMsg;

		public void parseError(JSONObject json) {
			errorCode = json.optInt("error_code", -1);
			// optString returns "" for a missing key, so error_msg is used when error is absent or
			// empty.
			errorMsg = json.optString("error");
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = json.optString("error_msg");
			}
		}

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * This returns the same value as getErrorCode().
		 */
		public int getErrCode() {
			return errorCode;
		}

		public int getCode() {
			return errorCode;
		}

		public String getMessage() {
			return errorMsg;
		}
	}
}
