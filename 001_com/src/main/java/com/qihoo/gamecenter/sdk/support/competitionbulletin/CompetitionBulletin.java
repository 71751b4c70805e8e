/*
 * Drives a one-time bulletin around SDK login through a single shared instance. init, or
 * onLoginFinished when init could not, starts a background fetch of activity info and arms a
 * deadline. A "match" activity then downloads its images and opens a function activity through
 * RequestParams.startFunctionActivity, while a "normal" activity is handed to PlanningManager as a
 * planning entry. Login and fetch or download results can arrive in either order, so each side
 * checks the shared flags ready, loginCalled, loginOk and timedOut, and whichever finds all
 * conditions met does the showing. finishTask clears the activity reference, which makes later
 * show attempts return early.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinTasks.BulletinCallback;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import org.json.JSONObject;

/**
 * 
 * 专门为联运比赛活动定制的公告页面
 * - 获取数据设置超时,超时就放弃并不再等待。
 */
public class CompetitionBulletin {
	/**
	 * All flow state lives in this instance's fields and persists until reset clears it.
	 */
	private static CompetitionBulletin instance = new CompetitionBulletin();
	
	/**
	 * This field is set in init and is cleared by neither reset nor finishTask. It is used for the
	 * caches, the downloads and the planning entry.
	 */
	private Context context;
	/**
	 * This field is non-null only while a flow is active, because finishTask and reset set it to
	 * null, and showBulletin returns early when it is null.
	 */
	private Activity activity;
	/**
	 * This is the deadline in ms, counted from the fetch start, for reaching ready. It is reloaded
	 * from the cache in fetchBulletin.
	 */
	private int fetchTimeout = 10000;	// fetch文字信息过期时间
	/**
	 * This is the budget in ms, counted from startTime, for waiting for a login call once the
	 * picture is ready.
	 */
	private int waitTimeout = 10000;	// fetch图片包含登录过期时间
	/**
	 * This flag is set once the fetch deadline passes without ready. The fetch, download and show
	 * paths check it and then return without acting.
	 */
	private boolean timedOut = false;	// 总任务是否超时
	/**
	 * A value of -1 means no fetch has started, and onLoginFinished uses that to start one when
	 * init returned early.
	 */
	private long startTime = -1; 		
	/**
	 * This flag becomes true once the match background picture has downloaded or the normal title
	 * and description have been parsed.
	 */
	private boolean ready = false;
	/**
	 * These two flags record the latest onLoginFinished call, so the fetch path can act on a login
	 * that finished first.
	 */
	private boolean loginCalled = false;
	private boolean loginOk = false;
	/**
	 * This flag keeps the normal path to one planning entry per flow, whichever of login or fetch
	 * completes last.
	 */
	private boolean orgHdShown = false;
	
	private String title;	// 活动标题
	private String directUrl; // 活动指向页面
	private int showTimesMax; // 最大显示次数
	private String type; // normal或者 match
	private boolean needLogin; // 是否需要登录后显示
	private boolean showShare; // 是否显示分享
	private String description; // 活动概述
	
	// 活动图片地址，联运比赛需要
	// 背景
	private String picPath = null;
	// 边框状态
	private String margin = null;
	// 立即参加未按下
	private String button = null;
	// 立即参加按下
	private String buttonPressed = null;
	
	public static CompetitionBulletin getInstance() {
		return instance;
	}
	
	public String getMargin() {
		return margin;
	}

	public String getButton() {
		return button;
	}

	public String getButtonPressed() {
		return buttonPressed;
	}
	
	/**
	 * 重置所有数据
	 */	
	public void reset() {
		// reset clears the flow state and the global login-called flag. Parsed fields such as
		// type, needLogin, title and showTimesMax keep their values.
		SupportLogger.info("CompetitionBulletinInitializer", "reset entry!");
		activity = null;
		directUrl = null;
		margin = null;
		button = null;
		buttonPressed = null;
		picPath = null;
		timedOut = false;
		startTime = -1;
		ready = false;
		loginCalled = false;
		loginOk = false;
		orgHdShown = false;
		AccountInfo.setLoginCalled(false);
	}
	
	/**
	 * 初始化，SDK中第一次初始化获得信息
	 */
	public void init(Activity a) {
		SupportLogger.info("CompetitionBulletinInitializer", "init before Entry!");
		activity = a;
		context = activity.getApplicationContext();
		// Without a network, init returns before startTime is set. startTime stays at -1, so
		// onLoginFinished can start the fetch later.
		if (!ConnectionTools.isNetworkAvailable(a.getApplicationContext())) {
			SupportLogger.info("CompetitionBulletinInitializer", "net work not ok, return!");
			return;
		}
		
		// The start time lets the login wait subtract the elapsed time from waitTimeout.
		startTime = System.currentTimeMillis();
		fetchBulletin();		
	}
	
	/**
	 * 在登录完成后调用，判断此时是否需要显示活动公告
	 */
	public void onLoginFinished(boolean ok) {
		SupportLogger.info("CompetitionBulletinInitializer", "init after Entry! ok = ", ok);
		// The login result is recorded before any early return, so a fetch still in flight can see
		// it.
		loginOk = ok;
		loginCalled = true;
		// type is null until a fetch succeeds, and equalsIgnoreCase(null) is false, so this return
		// only applies to a parsed match activity whose activity reference was cleared or never
		// set.
		if (null == activity && "match".equalsIgnoreCase(type)) {
			SupportLogger.info("CompetitionBulletinInitializer", "activity null, return!");
			return;
		}
		
		// needLogin is false until it is parsed, so this check does not block before the fetch
		// returns.
		if (needLogin && !ok) {
			// 需要登陆后显示，但是现在没有登陆
			return;
		}
		
		// When ready is set, the fetch side has already finished, so this login callback is the
		// last event and does the showing itself.
		if (ready) {
			if ("match".equalsIgnoreCase(type)) {
				showBulletin(picPath, directUrl);
			} else {
				// normal type 通过机会池展示
				if (!orgHdShown) {
					showOrgHd();
				}
				finishTask();
				orgHdShown = true;
			}
		} else {
			// 登录后尚未准备好
			// 且尚未启动流程
			if (startTime < 0) {
				if (!ConnectionTools.isNetworkAvailable(context)) {
					SupportLogger.info("CompetitionBulletinInitializer", "net work not ok, return!");
					return;
				}				
				startTime = System.currentTimeMillis();
				fetchBulletin();
			}
		}
	}
		
	/**
	 * 启动获取通知数据流程
	 */
	private void fetchBulletin() {
		// fetch 文字信息与图片包含登录具有相同的过期时间
		fetchTimeout = LocalCache.getPluginInt(context, "competition_bulletin_timeout", 10000);
		// Both timeouts use the value cached from an earlier server reply: a reply timeout of 5
		// was stored as 5000. When nothing is cached, the default is 10000.
		waitTimeout = LocalCache.getPluginInt(context, "competition_bulletin_timeout", 10000);
		SupportLogger.info("CompetitionBulletinInitializer", "begin fetch, fetch timeout = ", fetchTimeout, " wait timeout = ", waitTimeout);
		// fetchBulletinInfoAsync posts its result through a Handler on this thread, so
		// fetchBulletin must run on a Looper thread.
		BulletinTasks.fetchBulletinInfoAsync(context, new BulletinCallback() {
			@Override
			public void onResult(JSONObject jsonRet) {
   				onBulletinInfoFetched(jsonRet);
			}
		});
		
		// 流程启动后开始计时
		// 如果超时内始终不能准备好，则放弃
		Handler handler = new Handler();
		// If the flow is not ready within fetchTimeout, timedOut stops the later fetch and
		// download callbacks and finishTask clears the activity. A flow that is already ready is
		// unaffected.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!ready) {
					timedOut = true;
					finishTask();
				}
			}
		}, fetchTimeout);
	}
	
	/**
	 * 显示图片
	 */
	private void showBulletin(String pic, String url) {
		SupportLogger.info("CompetitionBulletinInitializer", "startShowBulletin entry! pic = ", pic, " url = ", url);
		// After finishTask the activity is null, so once the bulletin has been shown or the flow
		// has ended, any further call returns here.
		if (null == activity) {
			SupportLogger.info("CompetitionBulletinInitializer", "activity null, return");
			return;			
		}
		if (timedOut) {
			SupportLogger.info("CompetitionBulletinInitializer", "startShowBulletin fetch info timeout return");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_COMPETITION_BULLETIN);
		intent.putExtra("pic_path", pic);
		intent.putExtra("url", url);
		// The bottom bar is hidden exactly when sharing is off.
		intent.putExtra("hide_bottom_bar", !showShare);
		intent.putExtra("is_in_sdk_call", true);
		// The orientation is passed as a boolean that is true for landscape.
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		intent.putExtra("screen_orientation", landscape);
		RequestParams.startFunctionActivity(activity, intent, null);
		// Clearing the activity right after starting the screen makes this the only show for the
		// flow.
		finishTask();
	}
	
	/**
	 * 获取通知内容结束回调
	 */
	private void onBulletinInfoFetched(final JSONObject jsonRet) {
		SupportLogger.info("CompetitionBulletinInitializer", "onBulletinInfoFetched entry! info = ", jsonRet);
		if (timedOut) {
			SupportLogger.info("CompetitionBulletinInitializer", "onBulletinInfoFetched fetch info timeout return");
			return;
		}
		
		// A null result just returns. Because ready stays false, the fetch deadline then ends the
		// flow.
		if (null == jsonRet) {
			return;
		}
		
		try {
			// A missing errno defaults to -1 and is treated as a failure.
			int errno = jsonRet.optInt("errno", -1);
			if (errno != 0) {
				// 说明接口出问题了，直接返回
				finishTask();
				return;
			}
			
			JSONObject jsonActivity = jsonRet.getJSONObject("data").getJSONObject("activity");
			int timeout = jsonActivity.optInt("timeout", -1);
			// The server sends the timeout in seconds, and it is cached in ms for the next fetch:
			// 8 becomes 8000. The timers for this run are already armed.
			if (timeout > 0) {
				LocalCache.setPluginInt(context, "competition_bulletin_timeout", timeout * 1000);
			}
			
			// 判断是否已经从机会池处理过了
			boolean qids = jsonActivity.optBoolean("qids", false);
			if (qids) {
				// 已经显示过了，就不再显示
				finishTask();
				return;
			}
			
			directUrl = jsonActivity.optString("direct_url", "");
			showTimesMax = jsonActivity.optInt("showtimes", 0);
			needLogin = jsonActivity.optInt("needlogin", 0) == 1;
			// getString throws when type is missing. The catch below logs the error, and the fetch
			// deadline ends the flow.
			type = jsonActivity.getString("type");
			showShare = jsonActivity.optInt("showshare", 0) == 1;
			
			if ("match".equalsIgnoreCase(type)) {
				// This check also counts the show in the local cache, before any image has been
				// downloaded.
				if (!shouldShowBulletin()) {
					finishTask();
					return;
				}

				String picUrl = jsonActivity.getString("background");
				JSONObject extObj = jsonActivity.getJSONObject("ext");

				String buttonUrl = extObj.getString("button");
				String buttonPressedUrl = extObj.getString("button_pressed");
				String marginUrl = extObj.getString("margin");
				
				if (TextUtils.isEmpty(picUrl)) {
					// 说明接口出问题了，直接返回
					finishTask();
					return;
				}

				// The decoration images are fetched only when all three URLs are present. Their
				// callbacks only store paths and never set ready, so the bulletin can be shown
				// before they arrive.
				if (!TextUtils.isEmpty(marginUrl) 
						&& !TextUtils.isEmpty(buttonPressedUrl) 
						&& !TextUtils.isEmpty(buttonUrl)) {
					// 记录按键图片地址
					BulletinTasks.downloadPic(context, true, marginUrl, new BulletinCallback() {
						@Override
						public void onResult(JSONObject jsonRet) {
							margin = BulletinTasks.extractPicPath(jsonRet);
						}
					});
					BulletinTasks.downloadPic(context, false, buttonUrl, new BulletinCallback() {
						@Override
						public void onResult(JSONObject jsonRet) {
							button = BulletinTasks.extractPicPath(jsonRet);
						}
					});
					BulletinTasks.downloadPic(context, false, buttonPressedUrl, new BulletinCallback() {
						@Override
						public void onResult(JSONObject jsonRet) {
							buttonPressed = BulletinTasks.extractPicPath(jsonRet);
						}
					});
				}
				
				// 没有边框的背景图片作为主界面
				BulletinTasks.downloadPic(context, false, picUrl, new BulletinCallback() {
					// 预加载图片，预先下载到本地，完毕后继续后续操作
					@Override
					public void onResult(JSONObject jsonRet) {
						// Only the background picture's download moves the flow forward.
						onBulletinPicDownloaded(jsonRet);
					}
				});
			} else if ("normal".equalsIgnoreCase(type)) {
				// normal 类型
				title = jsonActivity.getString("title");
				description = jsonActivity.getString("description");
				needLogin = true; // 默认都需要登录后显示
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
					// 说明接口出问题了，直接返回
					finishTask();
					return;
				}
				// ready is set before the login check, so if login finishes later, onLoginFinished
				// shows the entry instead.
				ready = true;
				// All three conditions together mean login has already succeeded and nothing has
				// been shown yet.
				if (loginCalled && loginOk && !orgHdShown) {
					// 登录已经完成，直接通过机会池展示
					showOrgHd();
					finishTask();
					orgHdShown = true;
				}
	
			}
		} catch (Throwable e) {
			SupportLogger.error("CompetitionBulletinInitializer", "parse bulletin info error", e.getLocalizedMessage());
		}
	}
	
	/**
	 * 下载图片结束
	 */
	private void onBulletinPicDownloaded(JSONObject jsonRet) {
		SupportLogger.info("CompetitionBulletinInitializer", "onBulletinPicDownloaded Entry!, jo = ", jsonRet);
		if (timedOut) {
			SupportLogger.info("CompetitionBulletinInitializer", "onBulletinPicDownloaded fetch info timeout return");
			return;
		}
		// An empty path leaves ready false, so the fetch deadline later marks the flow as timed
		// out.
		picPath = BulletinTasks.extractPicPath(jsonRet);
		SupportLogger.info("CompetitionBulletinInitializer", "bulletin pic path = ", picPath);
		if (TextUtils.isEmpty(picPath)) {
			SupportLogger.info("CompetitionBulletinInitializer", "bulletin pic path empty! return");
			return;
		}
		
		ready = true;
		// 图片下载完毕，开始显示
		if (null == activity) {
			SupportLogger.info("CompetitionBulletinInitializer", "activity null, return!");
			return;
		}

		// Login has already reported back. onLoginFinished did not show the bulletin then because
		// ready was still false, so it is shown here unless it needs a login that failed.
		if (loginCalled) {
			if (needLogin && !loginOk) {
				SupportLogger.info("CompetitionBulletinInitializer", "bulletin need login but login not ok, return");
				return;
			}
			// 登陆已经调用，就不用等下去了
			SupportLogger.info("CompetitionBulletinInitializer", "login if fine, show the bulletin");
			showBulletin(picPath, directUrl);
		} else {
			if (needLogin) {
				// 需要登陆后显示，就继续等待
				SupportLogger.info("CompetitionBulletinInitializer", "bulletin need show after login, return");
				return;
			}
			// 图片已下好了，有可能登陆还没有开始
			if (!AccountInfo.isLoginCalled()) {
				// 登录尚未调用，再等待剩余的时间
				long waitLoginSpan = waitTimeout - (System.currentTimeMillis() - startTime);
				// The remaining wait is waitTimeout minus the time elapsed since startTime. With
				// 10000 and 3500 ms elapsed, it waits 6500 ms. Once past the budget, the wait is
				// clamped to 0 and the runnable is posted at once.
				if (waitLoginSpan < 0) {
					waitLoginSpan = 0;
				}
				SupportLogger.info("CompetitionBulletinInitializer", "wait login call to = ", waitLoginSpan);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SupportLogger.info("CompetitionBulletinInitializer", "wait login call timeout!");
						// The bulletin is shown only if no login started during the wait. If one
						// did, onLoginFinished finds ready set and shows it instead.
						if (!AccountInfo.isLoginCalled()) {
							// 说明没有登陆操作
							SupportLogger.info("CompetitionBulletinInitializer", "login did not run show bulletin");
							showBulletin(picPath, directUrl);
						}
					}
				}, waitLoginSpan);
			} else {
				// onLoginFinished will find ready set and will show the bulletin.
				SupportLogger.info("CompetitionBulletinInitializer", "login called, just wait login fine!");
			}
		}
	}
	
	private void showOrgHd() {
		// This method builds {data:{has_hd:true, hd:{title, description, direct_url,
		// display_perday}}} from the parsed fields and passes it with the current user id to
		// PlanningManager. Any failure is logged and swallowed.
		try {
			// 构造数据
			JSONObject json = new JSONObject();
			JSONObject dataObj = new JSONObject();
			json.put("data", dataObj);
			dataObj.put("has_hd", true);
			JSONObject hdObj = new JSONObject();
			dataObj.put("hd", hdObj);
			hdObj.put("title", title);
			hdObj.put("description", description);
			hdObj.put("direct_url", directUrl);
			hdObj.put("display_perday", showTimesMax);
			
			// 展示
			PlanningManager.getInstance(context).showPlanningEntry(UserSession.getUserId(), json);
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLogger.error("CompetitionBulletinInitializer", "show org hd error", e.getLocalizedMessage());
		}
	}
	
	/**
	 * 是否应该显示比赛通知
	 */
	private boolean shouldShowBulletin() {
		// 判断是否应该显示		
		int times = LocalCache.getPluginInt(context, "competition_bulletin_show_times", 0);
		long ts = LocalCache.getPluginLong(context, "competition_bulletin_begin_count_ts");
		SupportLogger.info("CompetitionBulletinInitializer", "shouldShowBulletin entry! times = ", times, " ts = ", ts, " max = ", showTimesMax);
		// With no stored count or timestamp, a new window starts and this show is counted as 1,
		// regardless of showTimesMax.
		if (0 == times || ts <= 0) {
			// 说明尚未记录
			SupportLogger.info("CompetitionBulletinInitializer", "can show bulletin, first time");
			LocalCache.setPluginLong(context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
			LocalCache.setPluginInt(context, "competition_bulletin_show_times", 1);
			return true;
		}
		
		long delta = System.currentTimeMillis() - ts;
		SupportLogger.info("CompetitionBulletinInitializer", "delta = ", delta);
		// 86400000 ms is 24 hours, so a window older than that restarts at a count of 1.
		if (delta > 86400000L) {
			// 说明虽然已经记录,但是已经过时了，需要清空
			SupportLogger.info("CompetitionBulletinInitializer", "can show, out of timeline, recount!");
			LocalCache.setPluginLong(context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
			LocalCache.setPluginInt(context, "competition_bulletin_show_times", 1);
			return true;
		}
		
		// Example with showtimes 2: the first call starts the window at 1, the second sees 1 < 2
		// and stores 2, and the third sees 2 < 2 as false and is refused until the window expires.
		if (times < showTimesMax) {
			// 尚未达到限制次数，可以显示
			SupportLogger.info("CompetitionBulletinInitializer", "can show, not yet touch the max num.");
			LocalCache.setPluginInt(context, "competition_bulletin_show_times", times + 1);
			return true;
		}
		
		// 无法显示
		SupportLogger.info("CompetitionBulletinInitializer", "can not show!");
		return false;
	}
	
	/**
	 * 完成任务所有子任务
	 */
	private void finishTask() {
		SupportLogger.info("CompetitionBulletinInitializer", "finishTask Entry!");
		// Only the activity reference is cleared here. Flags such as ready and timedOut stay set
		// until reset.
		activity = null;
	}

}
