package com.qihoo.gamecenter.sdk.pay.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.task.PayApiTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo.PayOrderExtra;
import com.qihoo.gamecenter.sdk.pay.task.UserQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 用户已绑定银行卡的缓存，以及订单支付结果的查询
 */
public class BankCardManager {

	/** 订单状态：已支付 */
	public static final int ORDER_PAID = 0;
	/** 订单状态：支付失败 */
	public static final int ORDER_FAILED = 1;
	/** 订单状态：处理中 */
	public static final int ORDER_PROCESSING = 2;
	/** 查询失败（网络或服务端错误） */
	public static final int ORDER_QUERY_ERROR = -1;

	/** 处理中的订单最多查询的次数和间隔 */
	private static final int MAX_QUERY_TIMES = 3;
	/**
	 * In milliseconds. With 3 queries, an order still processing is given up after two waits of
	 * 2000 ms, about 4 s, and reported as ORDER_PROCESSING.
	 */
	private static final long QUERY_INTERVAL = 2000L;

	/**
	 * The cache is only ever replaced whole, never changed in place, so a reader sees the old or
	 * the new list. getCards hands out a copy.
	 */
	private static volatile List<BankCard> cards = new ArrayList<BankCard>();
	private static volatile boolean prefetched = false;
	private static volatile boolean dirty = false;

	/**
	 * 当前缓存的银行卡，未查询时为空列表
	 */
	public static ArrayList<BankCard> getCards() {
		return new ArrayList<BankCard>(cards);
	}

	/**
	 * 是否已成功查询过银行卡
	 */
	public static boolean isPrefetched() {
		return prefetched;
	}

	/**
	 * 银行卡有变化（绑定或解绑）后置为 true，界面据此重新加载
	 */
	public static boolean isDirty() {
		return dirty;
	}

	public static void setDirty(boolean isDirty) {
		dirty = isDirty;
	}

	/**
	 * 更新缓存，由银行卡查询成功时调用
	 */
	public static void updateCards(List<BankCard> newCards) {
		// Stores a copy, so later edits to the caller's list do not reach the cache. Null stores
		// an empty list. dirty is set even if nothing changed.
		cards = newCards == null ? new ArrayList<BankCard>() : new ArrayList<BankCard>(newCards);
		prefetched = true;
		dirty = true;
	}

	/**
	 * 清除缓存，换用户时调用
	 */
	public static void reset() {
		cards = new ArrayList<BankCard>();
		prefetched = false;
		// dirty is set so screens reload and show the emptied list.
		dirty = true;
	}

	/**
	 * 查询用户的银行卡并更新缓存，结果再交给 callback
	 */
	public static void queryCards(Context context, String qid, String accessToken, String queryType,
			HttpAsyncTask.ResultCallback callback) {
		new UserQueryTask(context, callback).execute(qid, accessToken, queryType);
	}

	/**
	 * 查询订单的支付结果。服务端返回处理中时间隔一段时间再查，最多 MAX_QUERY_TIMES 次；
	 * 只有服务端确认已支付时才回调 ORDER_PAID。
	 */
	public static void queryPayResult(Context context, String userId, String orderId, String accessToken,
			PayResultCallback callback) {
		new OrderPoller(context, userId, orderId, accessToken, callback).query();
	}

	/**
	 * 订单支付结果回调，code 为 ORDER_PAID、ORDER_FAILED、ORDER_PROCESSING 或 ORDER_QUERY_ERROR
	 */
	public interface PayResultCallback {
		void onPayResult(int code, String message, PayOrderExtra extra);
	}

	private static class OrderPoller {
		private final Context context;
		private final String userId;
		private final String orderId;
		private final String accessToken;
		private final PayResultCallback callback;
		/**
		 * Retries are posted to the main thread, whatever thread delivered the reply.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private int times = 0;

		OrderPoller(Context context, String userId, String orderId, String accessToken, PayResultCallback callback) {
			this.context = context;
			this.userId = userId;
			this.orderId = orderId;
			this.accessToken = accessToken;
			this.callback = callback;
		}

		void query() {
			// Counted before each request, so the reply to the third request is final.
			times++;
			new OrderQueryTask(context, new HttpAsyncTask.ResultCallback() {
				@Override
				public void onComplete(int code, String message, Object result) {
					onQueried(code, message, (OrderQueryResult) result);
				}
			}).execute(userId, accessToken, orderId);
		}

		private void onQueried(int code, String message, OrderQueryResult result) {
			// Any failure ends polling at once with no retry, even on a later attempt.
			if (code != 0 || result == null) {
				notifyResult(ORDER_QUERY_ERROR, message, null);
				return;
			}
			if (!result.isSuccess()) {
				notifyResult(ORDER_QUERY_ERROR, result.getMessage(), result.extra);
				return;
			}
			// PROCESSING on queries 1 and 2 schedules another query. On query 3, times equals
			// MAX_QUERY_TIMES and PROCESSING goes to the callback.
			if (result.status == ORDER_PROCESSING && times < MAX_QUERY_TIMES) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						query();
					}
				}, QUERY_INTERVAL);
				return;
			}
			notifyResult(result.status, result.statusMessage, result.extra);
		}

		private void notifyResult(int code, String message, PayOrderExtra extra) {
			PayLogger.info("BankCardManager", "order ", orderId, " result: ", code);
			// With a null callback the result is only logged.
			if (callback != null) {
				callback.onPayResult(code, message, extra);
			}
		}
	}

	/**
	 * 查询订单状态。参数：qid, access token, 订单号
	 */
	private static class OrderQueryTask extends PayApiTask {

		OrderQueryTask(Context context, HttpAsyncTask.ResultCallback callback) {
			super(context, callback);
		}

		@Override
		protected String getPostUrl() {
			return "https://mgame.360.cn/pay/query_order.json";
		}

		@Override
		protected TreeMap<String, String> buildParams(Context context, String... params) {
			// The order is qid, access token, order id, matching the execute call in OrderPoller.
			String qid = getParam(0, params);
			String accessToken = getParam(1, params);
			String orderId = getParam(2, params);
			if (isMissing("qid", qid) || isMissing("access token", accessToken) || isMissing("order id", orderId)) {
				return null;
			}
			TreeMap<String, String> args = new TreeMap<String, String>();
			args.put("user_id", qid);
			args.put("access_token", accessToken);
			args.put("order_id", orderId);
			return args;
		}

		@Override
		protected Object parseResult(JSONObject json) {
			OrderQueryResult res = new OrderQueryResult();
			res.parseError(json);
			if (res.isSuccess()) {
				// 只认可服务端明确给出的状态，缺少时按处理中对待
				res.status = json.optInt("pay_status", ORDER_PROCESSING);
				if (res.status != ORDER_PAID && res.status != ORDER_FAILED) {
					res.status = ORDER_PROCESSING;
				}
				res.statusMessage = json.optString("pay_msg");
			}
			// Parsed even for an error reply, so ORDER_QUERY_ERROR can still carry order info.
			res.extra = PayOrderExtra.fromJson(json.optJSONObject("order_info"));
			return res;
		}
	}

	private static class OrderQueryResult extends PayApiTask.ApiResult {
		private int status = ORDER_PROCESSING;
		private String statusMessage;
		private PayOrderExtra extra;
	}
}
