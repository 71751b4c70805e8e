/*
 * Fetches per-user settings and quit-dialog content from the server, then caches them in
 * preferences and static fields that the getters read later. check runs UserConfigTask for a qid,
 * saves the returned flags, reports the raw response or null to the callback, and then calls
 * loadQuitConfig. loadQuitConfig runs QuitInfoTask, picks the quit item to show from a stored id
 * and weight pair, and starts the picture download. clearQuitState moves the stored pair on to the
 * next item. The static fields are written from task callbacks and read by the getters, so they
 * hold defaults until a load completes.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.support.exit.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.support.exit.QuitAdsRequest.NewsItem;
import com.qihoo.gamecenter.sdk.support.exit.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.exit.QuitInfoTask.QuitInfo;
import com.qihoo.gamecenter.sdk.support.exit.QuitInfoTask.QuitInfoItem;
import com.qihoo.gamecenter.sdk.support.exit.UserConfigTask;
import com.qihoo.gamecenter.sdk.support.exit.UserConfigTask.UserConfig;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.List;

public class SupportChecker {

	private static final String PREF_KEY_MESSAGE_MIN_INTERVAL = "message_min_interval";
	private static final String PREF_KEY_MESSAGE_MAX_INTERVAL = "message_max_interval";
	private static final String PREF_KEY_MESSAGE_ENABLED = "has_show_message";
	private static final String PREF_KEY_MEMORY_CLEAR_ENABLED = "has_show_memory_clear";
	private static final String PREF_KEY_SERVICE_ENABLED = "has_show_service";
	private static final String PREF_KEY_ACTIVITY_ID = "quit_show_activity_id";
	private static final String PREF_KEY_CURRENT_WEIGHT = "quit_show_current_weight";
	private static final String PREF_KEY_BBS_ENABLED = "has_show_bbs";
	private static final String PREF_KEY_BBS_URL = "";
	
	private static boolean hasQuitInfo = false;
	
	//提示文案
	private static String quitText = "";
	
	//弹框文件夹
	private static String cachePath = "";
	
	//数据文件夹
	private static String newsPath = "news";
	
	//icon和bannerUrl
	private static String quitIcon = null;
	private static NewsItem[] bannerItems = null;
	
	//title字符串
	private static String quitTitle = null;
	//底部按钮数据
	private static String[] quitButtons = null;
	
	//Message文案
	private static String messageText = null;
	
	//当前需要训示的退出活动
	private static QuitInfoItem currentQuitItem = null;
	

	public static void check(final Context context, String qid, boolean debug, final IDispatcherCallback callback) {
		SupportLogger.info("SupportConfig", "doPrefetch, qid=" + qid);
		
		// An empty qid returns at once. The callback is never invoked and the quit config is not
		// loaded.
		if (TextUtils.isEmpty(qid)) {
			return;
		}
		
		new UserConfigTask(context, new ResultCallback<UserConfig>() {
			@Override
			public void onComplete(int what, String msg, UserConfig data) {
				// Preferences are written only on success. On failure the callback gets null and
				// the earlier stored values stay in place.
				if (what == 0 && data != null) {
					if(callback != null) {
						callback.onFinished(data.getRawResponse());
					}

					PreferenceUtil.put(context, PREF_KEY_MESSAGE_ENABLED, data.isShowMessage());
					PreferenceUtil.put(context, PREF_KEY_MESSAGE_MIN_INTERVAL, data.getMessageMinInterval());
					PreferenceUtil.put(context, PREF_KEY_MESSAGE_MAX_INTERVAL, data.getMessageMaxInterval());
					PreferenceUtil.put(context, PREF_KEY_MEMORY_CLEAR_ENABLED, data.isShowMemoryClear());
					PreferenceUtil.put(context, PREF_KEY_SERVICE_ENABLED, data.isShowPayService());
					PreferenceUtil.put(context, PREF_KEY_BBS_ENABLED, data.isShowBbs());
					PreferenceUtil.put(context, PREF_KEY_BBS_URL, data.getBbsUrl());
					PreferenceUtil.put(context, "pay_pwd_limit_switch", data.isLimitSwitch());//支付小额免密的开关
					PreferenceUtil.put(context, "pay_pwd_switch", data.getHasMobilePwd());//是否设置手机独立支付密码
					PreferenceUtil.put(context, "qcoin_pwd_switch", data.getHasQcoinPwd());//是否设置Q币独立支付密码
					PreferenceUtil.put(context, "pay_pwd_limit", (long) data.getCreditVerifyAmount());//设置小额免密的最大值

				} else {
					if(callback != null) {
						callback.onFinished(null);
					}
				}
				// Called after both branches, so the quit config loads whenever the user-config
				// task completes, even if it failed.
				loadQuitConfig(context);
			}

		}).execute(qid);
	}
	
	public static void loadQuitConfig(Context context){
		// Builds the picture path as the cache directory plus "/" plus the encoded package name.
		// newsPath adds "_news" to that, so an encoded name X gives <cacheDir>/X and
		// <cacheDir>/X_news.
		cachePath = context.getCacheDir() + "/" + PasswordEncoder.encode((context.getPackageName())) + "";
		
		newsPath = cachePath + "_news";
		
		// Reset before the async task, so isQuitEnabled reports false until a non-empty result
		// arrives.
		hasQuitInfo = false;
		new QuitInfoTask(context, new ResultCallback<QuitInfo>() {
			@Override
			public void onComplete(int retCode, String msg, QuitInfo quitInfo) {
				// The result needs errno 0 and at least one item. Any other result leaves the quit
				// feature disabled.
				if (quitInfo != null && quitInfo.getErrno() == 0 && quitInfo.getItems().size() > 0) {
					hasQuitInfo = true;
					
					QuitInfoItem currentInfo = null;
					List<QuitInfoItem> infos = quitInfo.getItems();
					int size = infos.size();
					
					String currentID = "";
					int currentWeight = 0;
					// The id and weight stored here name the item shown last time, or the item
					// clearQuitState advanced to.
					currentID = PreferenceUtil.get(context, PREF_KEY_ACTIVITY_ID);
					currentWeight = PreferenceUtil.get2(context, PREF_KEY_CURRENT_WEIGHT);
					
					SupportLogger.info("SupportConfig", "本地current currentID：" + (TextUtils.isEmpty(currentID) ? "null" : currentID));
					SupportLogger.info("SupportConfig", "本地current currentWeight：" + (currentWeight));
					
					if(TextUtils.isEmpty(currentID)) {
						currentInfo = infos.get(0);
					} else {
						// There is no break, so if several items match both id and weight, the
						// last one wins.
						for (QuitInfoItem info : infos) {
							SupportLogger.info("SupportConfig", "quitInfo.getWeight:" + info.getWeight());
							if (currentID.equals(info.getId()) && currentWeight == info.getWeight()) {
								currentInfo = info;
							}
						}
					}
					
					// Falls back to the first item when nothing was stored or the stored pair no
					// longer matches any item.
					if(currentInfo == null) {
						currentInfo = infos.get(0);
					}
					
					// Picks the item after the current one and wraps around. With 3 items and the
					// current one at index 1, currentQuitItem becomes index 2; with the current
					// one at index 2, it becomes index 0. A single item maps to itself.
					if(size == 1) {
						currentQuitItem = currentInfo;
					}else{
						int index = 0;
						index = infos.indexOf(currentInfo);
						if(index == size -1) {
							currentQuitItem = infos.get(0);
						}else {
							currentQuitItem = infos.get(index + 1);
						}
					}
					
					// Saves the item being shown, not the next one. The rotation only moves on
					// when clearQuitState later saves currentQuitItem.
					PreferenceUtil.put(context, PREF_KEY_ACTIVITY_ID, currentInfo.getId());
					PreferenceUtil.put(context, PREF_KEY_CURRENT_WEIGHT, currentInfo.getWeight());
					
					// The type goes to quitText, and the item URL goes to both quitTitle and
					// quitIcon. getQuitUrl returns quitIcon.
					quitText = currentInfo.getType();
					quitTitle = currentInfo.getUrl();
					quitIcon = currentInfo.getUrl();
					quitButtons = currentInfo.getNotices();
					
					if(!TextUtils.isEmpty(currentInfo.getPicUrl())) {
						// Downloads into cachePath, which is the same path that getQuitImagePath
						// returns.
						onPicture(currentInfo.getPicUrl(), cachePath);
					}
					
					messageText = quitInfo.getKefu();
					
				}else {
					hasQuitInfo = false;
					// The kefu value is kept even when there are no usable items, as long as a
					// result object came back. getServiceUrl returns it.
					if(quitInfo!=null)messageText = quitInfo.getKefu();
				}
			}
			
			// 图片下载回调
			public void onPicture(String url, String path) {
				if (!TextUtils.isEmpty(url)) {
					SupportLogger.info("SupportConfig", "quit window picture Path: " , path);
					ImageDownloadTask task = new ImageDownloadTask(context);
					task.execute(url, path);
				}
			}
		}).execute("");
	}
	
	/**
	 * Saves the next item's id and weight, so the next loadQuitConfig matches it and shows it.
	 * Before any successful load there is no next item, and nothing is saved.
	 */
	public static void clearQuitState (Context context) {
		if(currentQuitItem != null) {
			PreferenceUtil.put(context, PREF_KEY_ACTIVITY_ID, currentQuitItem.getId());
			PreferenceUtil.put(context, PREF_KEY_CURRENT_WEIGHT, currentQuitItem.getWeight());
		}
		
	}

	public static boolean isQuitEnabled (){
		return hasQuitInfo;
	}
	
	/**
	 * Overrides the flag only until the next loadQuitConfig resets it.
	 */
	public static void setQuitEnabled (boolean b){
		hasQuitInfo = b;
	}
	
	public static String getQuitContentType (){
		return quitText;
	}
	
	public static String getQuitImagePath (){
		return cachePath;
	}
	
	public static String getNewsPath (){
		return newsPath;
	}
	
	public static String getQuitUrl (){
		return quitIcon;
	}
	
	public static String[] getQuitNotice (){
		return quitButtons;
	}
	
	public static String getServiceUrl () {
		return messageText;
	}
	
	/**
	 * Defaults to true when check has never saved a value.
	 */
	public static boolean isSysMsgQueryEnabled(Context context) {
		return PreferenceUtil.getBoolean(context, PREF_KEY_MESSAGE_ENABLED, true);
	}
	
	public static int getMinQueryInterval(Context context) {
		int minInterval = 0;
		minInterval = PreferenceUtil.get2(context, PREF_KEY_MESSAGE_MIN_INTERVAL);
		// A stored value of 0 falls back to 600000. getMaxQueryInterval does the same with 900000.
		return minInterval == 0 ? 600000 : minInterval;
		
	}
	
	public static int getMaxQueryInterval(Context context) {
		int maxInterval = 0;
		maxInterval = PreferenceUtil.get2(context, PREF_KEY_MESSAGE_MAX_INTERVAL);
		return maxInterval == 0 ? 900000 : maxInterval;
	}
	
	public static boolean shouldClearProcess(Context context) {
		return PreferenceUtil.getBoolean(context, PREF_KEY_MEMORY_CLEAR_ENABLED, true);
	}
	
	public static boolean isServiceEnabled(Context context) {
		return PreferenceUtil.getBoolean(context, PREF_KEY_SERVICE_ENABLED, true);
	}

	/**
	 * 客服入口是否打开，同isServiceEnabled
	 */
	public static boolean isCustomerServiceEnabled(Context context) {
		return isServiceEnabled(context);
	}

	/**
	 * 客服地址，同getServiceUrl
	 */
	public static String getCustomerServiceUrl() {
		return getServiceUrl();
	}

	/**
	 * 客服入口是否显示新消息标记：客服有新回复时
	 */
	public static boolean isServiceBadgeEnabled(Context context) {
		// The badge needs both the service entry enabled and a pending new customer-service flag
		// from SystemMessageManager.
		return isServiceEnabled(context) && SystemMessageManager.getInstance(context).getNewCustomerService();
	}
	
	public static String getForumUrl(Context context) {
		// Reads the forum address that check saved from the user config.
		return PreferenceUtil.get(context, PREF_KEY_BBS_URL);
	}
}
