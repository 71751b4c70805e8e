/*
 * Shows an activity popup in a phone-type overlay window and limits how often it appears for a
 * given qid and app key. showPlanningEntry parses a server response, stores the daily cap and
 * calls showPlanningView, which shows the PlanningView only when shouldDisplay allows it;
 * showPlanningIgnoreCount skips that cap. One SharedPreferences file holds the last qid, app key,
 * window start time, count and cap. While the popup is shown, a broadcast receiver hides or
 * reveals it as the app moves to the background or back, and an SDK lifecycle listener hides it on
 * destroy.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKLifeCycleListenerManager;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PlanningManager {
	private static PlanningManager instance = null;
	private PlanningHandler handler;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private PlanningView planningView;
	/**
	 * Set by showPlanningEntry and compared with the stored qid in shouldDisplay to decide whether
	 * the daily count carries over.
	 */
	private String qid = "";

	/**
	 * Makes addView run once per attachment; hidePlanningView2 clears it when the view is removed.
	 */
	private boolean isShowing = false;

	private SDKLifeCycleListenerManager.LifeCycleListener dismissCallback;

	private PlanningManager(Context context) {
		this.context = context;
		handler = new PlanningHandler(this);
		initWindow();
	}

	public static PlanningManager getInstance(Context context) {
		if (instance == null) {
			instance = new PlanningManager(context);
		}
		return instance;
	}

	/**
	 * Message 100 starts a SystemMessageManager query; it is sent after a confirm and when the
	 * response has no activity to show.
	 */
	private class PlanningHandler extends Handler {
		private static final int MSG_CHECKTIMEOUT = 100;
		private WeakReference manager;

		public PlanningHandler(PlanningManager manager) {
			this.manager = new WeakReference(manager);
		}

		public void handleMessage(Message msg) {
			PlanningManager manager = (PlanningManager) this.manager.get();
			if (manager == null)
				return;

			switch (msg.what) {
			case MSG_CHECKTIMEOUT:
				SystemMessageManager.getInstance(context).startQuery();
				break;

			default:
				break;
			}
		}
	}

	private void initWindow() {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSPARENT;

		planningView = new PlanningView(context);
		planningView
				.setOnPlanningClickListener(new PlanningView.PlanningClickListener() {
					@Override
					public void onConfirm() {
						// Confirm hides the popup, logs a stat event, queues the system message
						// query for 100 ms later and marks the bulletin closed at once.
						hidePlanningView2();
						QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
						handler.sendEmptyMessageDelayed(
								PlanningHandler.MSG_CHECKTIMEOUT, 100);
						BulletinManager.getInstance().onBulletinClosed();
					}

					@Override
					public void onDetail() {
						hidePlanningView2();
						// directUrl is the value last set by showPlanningEntry; here the bulletin
						// is marked closed only when the BBS page reports that it has finished.
						BBSHelper.openBbsWithCallback(context, new Intent(),
								directUrl, "huodong", new IDispatcherCallback() {
									@Override
									public void onFinished(String data) {
										SupportLogger.info("PlanningManager",
												"huodong webview close data: ",
												data);
										BulletinManager.getInstance()
												.onBulletinClosed();
									}
								});
						QHStatDo.event("360sdk_huodong_info_btn_style2", null);
					}
				});
	}

	private String directUrl;

	/**
	 * Removing the view also unregisters the broadcast receiver, but the lifecycle listener stays
	 * registered.
	 */
	private void hidePlanningView2() {
		SupportLogger.info("PlanningManager", " --> hidePlanningView()");
		if (planningView != null && planningView.getParent() != null) {
			windowManager.removeView(planningView);

			isShowing = false;
		}

		unregisterReceivers();
	}

	private void showPlanningView(String url, String title, String description) {
		// The receivers are registered before the checks below, so they stay registered even when
		// nothing is shown.
		registerReceivers();
		// If this check fails, no window is added and the showing is not counted.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)
				|| !DisplayUtil.isAppForeground(context)) {
			return;
		}
		// shouldDisplay updates the stored count itself, so a true result has already counted this
		// showing.
		if (!shouldDisplay()) {
			return;
		}
		// The view's content is refreshed even when it is already attached; only the first show
		// adds it to the window.
		planningView.showPlanning(title, description, url);
		BulletinManager.getInstance().onBulletinShown();
		if (!isShowing) {
			windowManager.addView(planningView, layoutParams);
			isShowing = true;
		}
	}

	public void showPlanningEntry(String qid, JSONObject data) {
		SupportLogger.info("PlanningManager", "showPlanning entry data = ",
				data, " qid = ", qid);

		this.qid = qid;
		// The initial true is overwritten by optBoolean, which yields false when has_hd is
		// missing.
		Boolean hasHd = true;
		JSONObject json = data;
		// A null response does nothing at all, not even the follow-up system message query.
		if (json != null) {
			json = json.optJSONObject("data");
			if (json != null) {
				hasHd = json.optBoolean("has_hd");
				if (hasHd) {
					json = json.optJSONObject("hd");
					String title = json.optString("title");
					String description = json.optString("description");
					directUrl = json.optString("direct_url");
					// The cap is stored before the check, so shouldDisplay compares against this
					// response's display_perday.
					saveDisplayPerDay(json.optInt("display_perday"));
					showPlanningView(directUrl, title, description);
				} else {
					// With no activity to show, the system message query runs 100 ms later, as it
					// does after a confirm.
					handler.sendEmptyMessageDelayed(
							PlanningHandler.MSG_CHECKTIMEOUT, 100);
				}
			} else {
				handler.sendEmptyMessageDelayed(
						PlanningHandler.MSG_CHECKTIMEOUT, 100);
			}
		}
	}

	public void showPlanningIgnoreCount(String url, String title,
			String description) {
		SupportLogger.info("PlanningManager",
				"showPlanningViewIgnoreDisplayCount, url: ", url, " title: ",
				title, " content: ", description);
		registerReceivers();
		// Uses the same checks as showPlanningView except shouldDisplay, so it neither reads nor
		// changes the stored count.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)
				&& DisplayUtil.isAppForeground(context)) {
			planningView.showPlanning(title, description, url);
			BulletinManager.getInstance().onBulletinShown();
		} else {
			return;
		}
		if (!isShowing) {
			windowManager.addView(planningView, layoutParams);
			isShowing = true;
		}
	}

	/**
	 * Starts a new 24-hour window. The stored time is written only here, so it marks the first
	 * display of the window, not the latest one.
	 */
	private void recordDisplay() {
		SharedPreferences sp = context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		sp.edit().putString("huodong_display_qid", qid).commit();
		sp.edit()
				.putString("huodong_display_appkey", DisplayUtil.getAppKey(context))
				.commit();
		sp.edit().putLong("huodong_display_time", System.currentTimeMillis())
				.commit();
	}

	private void saveDisplayPerDay(int count) {
		SharedPreferences sp = context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		sp.edit().putInt("huodong_dispay_perday", count).commit();
	}

	private int getDisplayPerDay() {
		SharedPreferences sp = context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, which makes the count test in shouldDisplay fail,
		// so the popup then shows again only after the window resets.
		return sp.getInt("huodong_dispay_perday", 0);
	}

	/**
	 * 每一次显示需要保存的数据
	 */
	private void saveDisplayCount(int count) {
		SharedPreferences sp = context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		sp.edit().putInt("huodong_dispay_count", count).commit();
	}

	private int getDisplayCount() {
		SharedPreferences sp = context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		return sp.getInt("huodong_dispay_count", 0);
	}

	/**
	 * 判断是否应该展现
	 */
	private boolean shouldDisplay() {
		SupportLogger.info("PlanningManager", "isHuodongDisplay");
		boolean isHuodongDisplay = false;

		SharedPreferences sp = context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);

		String sp_qid = sp.getString("huodong_display_qid", "");
		String sp_appkey = sp.getString("huodong_display_appkey", "");
		Long sp_time = sp.getLong("huodong_display_time", 0);
		int sp_count = sp.getInt("huodong_dispay_count", 0);
		int perday = getDisplayPerDay();

		SupportLogger.info("PlanningManager", "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
		SupportLogger.info("PlanningManager", "sp_count = " + sp_count);

		Long now = System.currentTimeMillis();
		if (TextUtils.isEmpty(sp_qid) || TextUtils.isEmpty(sp_appkey)) { // 如果第一次显示，保存appkey，qid，
			recordDisplay();
			saveDisplayCount(1);
			return true;
		} else {
			// Seconds since the window began. Example: with a cap of 3, the same qid and app key,
			// a count of 2 and the window started 2 h ago, t is 7200, below 86400, and 2 < 3, so
			// the count becomes 3 and the popup shows. The next call that day finds 3 < 3 false
			// and returns false. Once t reaches 86400, the record resets to a count of 1 and the
			// popup shows.
			Long t = (now - sp_time) / 1000;
			SupportLogger.info("PlanningManager", "farTime = "
					+ (t));
			if (sp_qid.equals(qid) && sp_appkey.equals(DisplayUtil.getAppKey(context)) && (t) < 24 * 60 * 60 // 如果记录显示的qid、appkey相同，
					&& sp_count < perday) { // 计算显示时间是否超过24小时，如果没有，计算显示次数，如果次数小于限制，则显示，否则不显示
				saveDisplayCount(getDisplayCount() + 1);
				isHuodongDisplay = true;
			} else if (sp_qid.equals(qid) && sp_appkey.equals(DisplayUtil.getAppKey(context))) { // 如果qid、appkey相同，
				if (t < 24 * 60 * 60) { // 未超过24小时
					isHuodongDisplay = false;
				} else {
					recordDisplay(); // 更新记录
					saveDisplayCount(1);
					return true;
				}
			} else {
				// A different qid or app key discards the old record, even in the middle of a
				// window.
				recordDisplay(); // 更新记录
				saveDisplayCount(1);
				return true;
			}
		}
		return isHuodongDisplay;
	}

	private BroadcastReceiver receiver;

	/**
	 * Each registration happens only while its field is null, so repeated shows register the
	 * receiver and the listener once.
	 */
	private void registerReceivers() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					SupportLogger.info("PlanningManager", "registerIntentReceivers = " + intent.getAction());
					// Ignores intents that SystemMessageManager's isTopStateIntent check rejects.
					if (planningView == null || !SystemMessageManager.getInstance(context).isTopStateIntent(intent)) {
						return;
					}
					if ("action_app_on_top".equals(intent.getAction())) {
						// The view is only hidden or revealed, never removed, so isShowing stays
						// true while the app is in the background.
						if (planningView.getVisibility() == View.GONE) {
							planningView.setVisibility(View.VISIBLE);
						}
					} else if ("action_app_on_background".equals(intent
							.getAction())) {
						if (planningView.getVisibility() == View.VISIBLE) {
							planningView.setVisibility(View.GONE);
						}
					}
				}
			};
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("action_app_on_top");
			localIntentFilter.addAction("action_app_on_background");
			context.registerReceiver(receiver, localIntentFilter);
		}

		if (null == dismissCallback) {
			dismissCallback = new SDKLifeCycleListenerManager.LifeCycleListener() {

				@Override
				public void onDestroy() {
					// Cleared first, so the next registerReceivers creates and adds a new
					// listener.
					dismissCallback = null;
					hidePlanningView2();
				}
			};
			SDKLifeCycleListenerManager.getInstance().addListener(
					dismissCallback);
		}
	}

	private void unregisterReceivers() {
		try {
			// receiver becomes null only after a successful unregister; if the call throws, the
			// field keeps its value and registerReceivers will not register another receiver.
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			SupportLogger.error("PlanningManager", e.toString());
		}
	}
}
