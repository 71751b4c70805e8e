/*
 * Acts as the static entry point a game calls to start, use and stop the SDK. init runs once per
 * init/destroy cycle with an Activity and sets up, in order, logging, strings, the session app id,
 * statistics, push, the floating helper, bulletins, certificates, the native pay library, domain
 * config, ZalreLor login, QinJia, login config and the alliance SDKs. execute passes a function
 * code to a new SocialDispatcher, and invokeActivity routes the Intent to ContainerActivity. Both
 * answer ResultCodes.NOT_INITED until init has run and again after destroy, because the static
 * isInited flag is their shared gate. The getters forward to AppInfo or return PayVersion
 * constants.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.SDKLifeCycleListenerManager;
import com.qihoo.gamecenter.sdk.common.http.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.CommonConstants;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletin;
import com.qihoo.gamecenter.sdk.support.cert.HttpsCerUpdater;
import com.qihoo.gamecenter.sdk.support.alliance.AllianceHelper;
import com.qihoo.gamecenter.sdk.support.qinjia.QinJiaController;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;

/**
 * Matrix SDK
 */
public class Matrix {

	private static final String TAG = "Matrix";

	/**
	 * Set by init and cleared by destroy, so init can run again after destroy.
	 */
	private static boolean isInited = false;

	public static final int FLAG_SHOW_CHAT = 1;

	public static void setFlag(int flag) {
		// The chat controller is enabled only when bit FLAG_SHOW_CHAT is clear. For example, flag
		// 0 gives (0&1)=0!=1, so it is enabled, while flag 1 gives 1==1, so it is disabled.
		QinJiaController.setEnabled((flag&FLAG_SHOW_CHAT) != FLAG_SHOW_CHAT);
	}
	
	/**
	 * 初始化
	 *
	 * @param currentActivity
	 *            当前Activity
	 */
	public static void init(final Activity currentActivity) {
		if (isInited) {
			return;
		}
		// The flag is set before any setup step runs, so a second call returns at once even while
		// the steps below are still in progress.
		isInited = true;

		CommonLogger.debug(TAG, "init b");

		final Activity activity = currentActivity;
		// runOnUiThread runs the task at once if init is already on the UI thread and otherwise
		// posts it, so the steps below may run before the class is loaded.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 在UI线程中预先加载AsyncTask类
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException ex) {
					TraceLogger.error(TAG, ex.toString());
				}
			}
		});

		// 初始化调试类
		TraceLogger.init(activity);

		// The SDK's texts come from the game's resources, and the session keeps the game's app id.
		StringResolver.init(activity);
		// AppInfo returns an int id, which is stored as its decimal string.
		UserSession.setAppId(String.valueOf(AppInfo.getAppId(activity)));

		TraceLogger
				.configure(
						activity,
						"\u60a8\u6b63\u5728\u4f7f\u7528Debug\u6a21\u5f0f\u7684360SDK.jar\u5305");

		// 初始化统计
		QHStatDo.init(activity.getApplicationContext());
		// The stats module is tagged with the SDK version and the channel name from SdkConfig.
		QHStatDo.set360SdkVersion(SdkConfig.getVersion(), SdkConfig.channelName, "STAT_SECRET_PLACEHOLDER");
		QHStatDo.setDebug(false);

		// 初始化推送
		QPushAgent.init(activity.getApplicationContext());
		
		// 初始化悬浮小助手
		QSuspendAgent.init(activity);
		
		//初始化锦标赛
		CompetitionBulletin.getInstance().init(activity);
		
		//更新https证书
		HttpsCerUpdater.updateHttpsCertAsync(activity.getApplicationContext());
		
		//加载充值页面的so
		LoadLib.loadlib(activity.getApplicationContext());
		// The resource path is set right after the native library loads, before any pay screen can
		// be opened.
		QcoinUtil.setResFullPath("360sdk_res/res_424_7.dat");
		
		DomainHostManager.getInstance(activity).refreshConfig();
		
		//酷云初始化
		ZalreLorLoginManager.getInstance().init(activity);
		
		// isInitialized mirrors whether ZalreLor is enabled, not whether init finished. The gate
		// for execute and invokeActivity is isInited.
		if(ZalreLorLoginManager.getInstance().isEnabled()){
			CommonConstants.isInitialized = true;
		}else {
			CommonConstants.isInitialized = false;
		}
		
		QinJiaController.attach(activity);
		
		LoginLogicConfigHelper.fetchLoginConfig(activity);
		
		// 手动启动分平台SDK
		AllianceHelper.startAllSdks(activity);
		
		Log.i(TAG, "Matrix init");

		CommonLogger.debug(TAG, "init e");
	}

	/**
	 * 执行
	 *
	 * @param currentContext
	 *            当前Context
	 * @param myIntent
	 *            自定义Intent
	 * @param dispatcherCallback
	 *            分发回调接口
	 */
	public static void execute(final Context currentContext,
			final Intent myIntent, final IDispatcherCallback dispatcherCallback) {
		// Without init, a non-null callback receives NOT_INITED, and nothing is dispatched either
		// way.
		if (!isInited) {
			if (dispatcherCallback != null) {
				dispatcherCallback.onFinished(ResultCodes.NOT_INITED);
			}
			return;
		}
		// 从Intent中获取functionCode
		int functionCode = myIntent.getIntExtra("function_code", 0);

		// The version code is stored as text, for example 424 becomes "424", so the receiver reads
		// it with getStringExtra.
		myIntent.putExtra("insdk_version",
				String.valueOf(PayVersion.VERSION_CODE));

		// 新建一个分发器
		SocialDispatcher dispatcher = new SocialDispatcher();

		// 开始执行
		dispatcher.execute(currentContext, functionCode, myIntent,
				dispatcherCallback);
		Log.i(TAG, "Matrix execute");
	}

	/**
	 * 启动Activity
	 *
	 * @param currentContext
	 *            当前Context
	 * @param myIntent
	 *            自定义Intent
	 * @param dispatcherCallback
	 *            分发回调接口
	 */
	public static void invokeActivity(final Context currentContext,
			final Intent myIntent,
			final IDispatcherCallback dispatcherCallback) {
		//初始化未通过，直接返回
		if(!isInited){
			if(dispatcherCallback != null){
				dispatcherCallback.onFinished(ResultCodes.NOT_INITED);
			}
			return;
		}

		// setClass replaces any component already on the Intent, so ContainerActivity is always
		// the screen launched.
		myIntent.setClass(currentContext, ContainerActivity.class);
		myIntent.putExtra("insdk_version",
				String.valueOf(PayVersion.VERSION_CODE));
		//保存回调函数
		long callbackId = CallbackRegistry.register(dispatcherCallback);
		// A callback object cannot travel inside an Intent, so only its long id is sent and the
		// callback itself stays in CallbackRegistry.
		myIntent.putExtra("callback_id", callbackId);
        currentContext.startActivity(myIntent);
		TraceLogger.log("", TAG, new Object[]{"matrix invokeActivity, callbackId = "
				+ callbackId + " callback = " + dispatcherCallback});
		Log.i(TAG, "Matrix invokeActivity");
	}

	/**
	 * 获取AppID
	 *
	 * @param currentContext
	 *            当前Context
	 */
	public static int getAppId(Context currentContext) {
		return AppInfo.getAppId(currentContext);
	}

    /**
     * 获取AppKey
     *
     * @param currentContext
     *            当前Context
     */
    public static String getAppKey(Context currentContext) {
        return AppInfo.getAppKey(currentContext);
    }

    /**
     * 获取PrivateKey
     *
     * @param currentContext
     *            当前Context
     */
    public static String getPrivateKey(Context currentContext) {
        return AppInfo.getPrivateKey(currentContext);
    }

	/**
	 * 获取渠道号
	 *
	 * @param currentContext
	 *            当前Context
	 */
    public static String getChannel(Context currentContext) {
    	return AppInfo.getChannel(currentContext);
    }

    /**
     * 获取版本名
     * @param currentContext
     */
	public static String getVersionName(Context currentContext) {
		// The context is ignored, and the constant "1.2.2" is returned.
		return PayVersion.VERSION_NAME;
	}
    
	/**
	 * 获取SDK版本号
	 *
	 * @param currentContext
	 *            当前Context
	 */
    public static int getVersionCode(Context currentContext) {
    	return PayVersion.VERSION_CODE;
    }

	/**
	 * 获取SDK版本号
	 * @deprecated replaced getVersionName()
	 * @param currentContext
	 *            当前Context
	 */
	@Deprecated
	public static String getVersion(Context currentContext) {
		// Delegates so the deprecated name always returns the same value as getVersionName.
		return getVersionName(currentContext);
	}

	/**
	 * 销毁SDK
	 */
	public static void destroy(Context context) {
		if (false == isInited) {
			return;
		}
		// Cleared first, so execute and invokeActivity report NOT_INITED from here on and a later
		// init is not skipped.
		isInited = false;

		sendMatrixDestroyBroadcast(context);
		
		CompetitionBulletin.getInstance().reset();
		
		// Listeners are notified before they are cleared, so each one hears this destroy once and
		// is then dropped.
		SDKLifeCycleListenerManager.getInstance().notifyDestroy();
		SDKLifeCycleListenerManager.getInstance().clearListeners();
		
		Log.i(TAG, "Matrix destroy");
	}

	/**
	 * 发送SDK销毁的广播
	 * 
	 * @param context
	 */
	private static void sendMatrixDestroyBroadcast(Context context) {
		// The action string is the only contract with receivers, and no package or component is
		// set on the Intent.
		Intent intent = new Intent("action_matrix_destroyed");
		context.sendBroadcast(intent);
	}
}
