package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 重新发送支付短信校验码。参数：订单号（或支付令牌）, 银行卡号或手机号。
 * 成功时按服务端给出的间隔开始该订单的重发倒计时。
 */
public class SmsVerifyTask extends PayApiTask {
	private final Intent intent;
	private String orderId;

	public SmsVerifyTask(Context context, Intent intent, ResultCallback callback) {
		super(context, callback);
		this.intent = intent;
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/bankpay/send_sms.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String orderId = getParam(0, params);
		if (isMissing("order id", orderId)) {
			return null;
		}
		// orderId is kept on the task so that parseResult can start the countdown for the same
		// order.
		this.orderId = orderId;
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("order_id", orderId);
		putIfNotEmpty(args, "card_info", getParam(1, params));
		// The user id and token are added only when an Intent was given, and only when they are
		// non-empty.
		if (intent != null) {
			putIfNotEmpty(args, "user_id", intent.getStringExtra("qihoo_user_id"));
			putIfNotEmpty(args, "access_token", intent.getStringExtra("access_token"));
		}
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		// This does not use ApiResult, but it repeats the same rules: 0 is success, and the
		// message comes from error, then error_msg.
		SmsCodeTimer timer = new SmsCodeTimer();
		timer.setErrorCode(json.optInt("error_code", -1));
		String message = json.optString("error");
		if (TextUtils.isEmpty(message)) {
			message = json.optString("error_msg");
		}
		timer.setErrorMessage(message);
		if (timer.getErrorCode() == 0) {
			// When no interval is sent the countdown is 60 seconds. The success message is cached
			// as the tip for this order.
			SmsCodeTimer.start(orderId, json.optInt("interval", 60), message);
		}
		return timer;
	}

	/**
	 * 短信发送结果，以及按订单（缓存键）记录的重发倒计时和提示语
	 */
	public static class SmsCodeTimer {
		/**
		 * These maps are static, so countdowns and tips are shared by every task instance and
		 * keyed by order. All access goes through the synchronized methods.
		 */
		private static final Map<String, Long> deadlines = new HashMap<String, Long>();
		private static final Map<String, String> tips = new HashMap<String, String>();

		private int errorCode = -1;
		private String errorMessage;

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		/**
		 * 开始 key 的倒计时，seconds 秒内不再重发；message 为短信已发送的提示
		 */
		public static void start(String key, int seconds, String message) {
			// seconds is widened from int to long here.
			setCountdown(key, seconds, message);
		}

		/**
		 * 设置 key 剩余的倒计时秒数，0 表示可以立即重发；给出 message 时一并缓存提示
		 */
		public static synchronized void setCountdown(String key, long seconds, String... message) {
			if (key == null) {
				return;
			}
			// The deadline is based on elapsedRealtime, so changing the wall clock does not move
			// it. With seconds 60 at 5000 ms, the deadline is 65000 ms. With 0, the deadline is
			// now.
			deadlines.put(key, SystemClock.elapsedRealtime() + seconds * 1000L);
			// If no message is given, or the first one is empty, the tip already cached for this
			// key is kept.
			if (message != null && message.length > 0 && !TextUtils.isEmpty(message[0])) {
				tips.put(key, message[0]);
			}
		}

		/**
		 * key 的倒计时还剩的秒数（向上取整），没有倒计时时为 0
		 */
		public static synchronized long getRemainingSeconds(String key) {
			Long deadline = key == null ? null : deadlines.get(key);
			if (deadline == null) {
				return 0;
			}
			long remaining = deadline - SystemClock.elapsedRealtime();
			// The result rounds up: 1 ms left gives 1, 60000 ms gives 60, and 60001 ms gives 61.
			return remaining <= 0 ? 0 : (remaining + 999) / 1000;
		}

		public static synchronized String getCachedTips(String key) {
			return key == null ? null : tips.get(key);
		}

		public static synchronized void setCachedTips(String key, String message) {
			if (key != null) {
				tips.put(key, message);
			}
		}
	}
}
