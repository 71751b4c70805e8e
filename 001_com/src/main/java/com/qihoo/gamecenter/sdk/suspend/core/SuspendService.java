/*
 * Process-wide singleton that, after onCreate, listens for three broadcasts and drives the float
 * window from them. Stat broadcasts tagged with this app's package become analytics events.
 * Message broadcasts become MessageEvents; these update a per-user flag cache, read by the
 * is...Enabled getters, and persisted badge points, then notify FloatManager. A successful-login
 * broadcast posts a handler message that may fetch a guide config and open the container activity.
 * An SDK-lifecycle destroy callback resets float state and calls destroy2, which removes the
 * receivers onCreate added.
 */
package com.qihoo.gamecenter.sdk.suspend.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKLifeCycleListenerManager;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.suspend.SystemPropertyReader;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.MessageReceiverRegistrar;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;
import com.qihoo.gamecenter.sdk.suspend.request.GuideCallback;
import com.qihoo.gamecenter.sdk.suspend.request.GuideTask;
import com.qihoo.gamecenter.sdk.suspend.request.model.GuideConfig;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.init.SuspendInitializer;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public class SuspendService {

	private static SuspendService instance = null;

	/**
	 * Keys are a feature prefix followed by the current user id, and values are Boolean, so flags
	 * recorded for one user are not seen after the user changes. For example, user "42" receiving
	 * a new service message stores "service42" -> true.
	 */
	private final Map cache = new HashMap();

	/**
	 * Receives the stat action sent through BroadcastUtil. Only events whose package extra equals
	 * this app's own package are reported; others are logged and dropped.
	 */
	private final BroadcastReceiver floatReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}
			String packname = intent.getStringExtra("360floatsdk.stat.action.param.pkgname");
			String event = intent.getStringExtra("360floatsdk.stat.action.param.event");
			if (TextUtils.isEmpty(packname) || TextUtils.isEmpty(event)) {
				return;
			}

			SuspendLogger.log("QLocalService", "pkgname:" + packname
			        + " ---- event:" + event);

			if (context.getApplicationContext().getPackageName()
			        .equals(packname)) {
				QHStatDo.event(context.getApplicationContext(), event, null);
			}
		}
	};

	/**
	 * Turns a received action plus its "packagename" extra into a MessageEvent. Intents missing
	 * either are dropped before dispatchMessage.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (context == null)) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			String packname = intent
			        .getStringExtra("packagename");
			SuspendLogger.log("QLocalService", "packname:" + packname
			        + "  ------action-----  " + action);

			if ((null == packname) || (TextUtils.isEmpty(packname))) {
				return;
			}
			MessageEvent message = new MessageEvent();
			message.setAction(action);
			message.setPackageName(packname);

			dispatchMessage(message);
		}
	};

	/**
	 * Static, and set back to -2 by resetAndDestroy.
	 */
	public static int lastOrientation = -2;

	public static String currentPackage = null;
	/**
	 * Context from the first getInstance call, used by the handler for the guide check.
	 * appContext, its application context, is used for every registration.
	 */
	public Context context;
	private final Context appContext;

	/**
	 * Synchronized so two threads cannot both create the instance. Only the first call's context
	 * is kept; later arguments are ignored.
	 */
	public static synchronized SuspendService getInstance(Context context) {
		if (null == instance) {
			instance = new SuspendService(context);
		}
		return instance;
	}

	private SuspendService(Context context) {
		appContext = context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the singleton. Message 1, sent by loginReceiver, runs checkFloatWindow, and the
	 * delayed retries of startContainerActivity also run here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == msg) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (null == context) {
					return;
				}
				checkFloatWindow(context, context.getPackageName());
				break;
			}
		}
	};

	/**
	 * Clears FloatManager state and lastOrientation before tearing down, so a later onCreate
	 * starts from the reset values.
	 */
	public void resetAndDestroy() {
		FloatManager.getInstance().clearFloatState();
		lastOrientation = -2;
		destroy2();
	}

	/**
	 * Reverses the receiver registrations made in onCreate. The exit listener is not removed here;
	 * it clears its own field when it fires.
	 */
	public void destroy2() {
		SuspendLogger.log("QLocalService", "destroy().");
		FloatManager.getInstance().destroy();
		BroadcastUtil.unregisterReceiver(appContext, floatReceiver);
		unregisterFloatReceiver();
		ReceiverRegistrar.unregister(appContext, loginReceiver);
	}

	public String getUserId() {
		return UserSession.getUserId();
	}

	public String getAppId() {
		return String.valueOf(UserSession.getAppId());
	}

	/**
	 * Each is...Enabled getter reads the cache key for the current user id. It returns false until
	 * a message for that flag has been recorded.
	 */
	public boolean isFloatMsgEnabled() {
		if (null != cache && cache.containsKey("float_msg" + getUserId())) {
			return (Boolean) cache.get("float_msg" + getUserId());
		}
		return false;
	}

	public boolean isServiceEnabled() {
		if (null != cache && cache.containsKey("service" + getUserId())) {
			return (Boolean) cache.get("service" + getUserId());
		}
		return false;
	}

	public boolean isWalletEnabled() {
		if (null != cache && cache.containsKey("wallet" + getUserId())) {
			return (Boolean) cache.get("wallet" + getUserId());
		}
		return false;
	}

	public boolean isGiftEnabled() {
		if (null != cache && cache.containsKey("gift" + getUserId())) {
			return (Boolean) cache.get("gift" + getUserId());
		}
		return false;
	}

	public boolean isMyGiftMoreEnabled() {
		if (null != cache
		        && cache.containsKey("float_mygift_more" + getUserId())) {
			return (Boolean) cache
			        .get("float_mygift_more" + getUserId());
		}
		return false;
	}

	/**
	 * Steps run in order: stat receiver, message receiver, exit callback, initializer,
	 * FloatManager setup, then login receiver. Any Throwable is only logged and skips the steps
	 * after the one that threw.
	 */
	public void onCreate(Activity activity) {
		try {
			SuspendLogger.log("QLocalService", " come to  onCreate.");
			BroadcastUtil.registerReceiver(appContext, floatReceiver);
			registerFloatReceiver();
			// Adds a listener only when none exists, so repeated onCreate calls do not stack
			// callbacks.
			registerExitCallback();
			SuspendInitializer.init(appContext);
			FloatManager.getInstance().init2(appContext, activity);
			ReceiverRegistrar.register(appContext, loginReceiver);
		} catch (Throwable e) {
			SuspendLogger.logError("QLocalService", e);
		}
	}

	private void checkFloatWindow(final Context context,
	        final String packageName) {
		if (null == context) {
			SuspendLogger
			        .log("QLocalService", "Invalid context at 【checkFloatOpration 】");
			return;
		}
		// The guide is requested only on API 19 and later, and only until preferences mark it as
		// shown.
		if (Build.VERSION.SDK_INT >= 19) {
			if (FloatPreferences.isGuidShowed(context)) {
				return;
			}
			String brand = Build.BRAND;
			int sdkint = Build.VERSION.SDK_INT;
			// rom holds a system property value only for the one matching brand, otherwise it is
			// empty. It is sent with the request and passed on to the activity.
			final String rom = "Xiaomi".equalsIgnoreCase(brand) ? SystemPropertyReader
			        .get("ro.miui.ui.version.name") : "";
			GuideTask guideTask = new GuideTask(context, new GuideCallback() {
				@Override
				public void onResult(int resultCode, String resultMsg,
				        GuideConfig config) {

					// A nonzero result code or a missing config ends the flow without showing
					// anything.
					if ((0 != resultCode) || null == config) {
						return;
					}

					startContainerActivity(context, packageName, config, rom,
					        brand);

				}
			});

			guideTask.requestGuide(rom, brand, sdkint + "",
			        DisplayUtil.getDisplayInfo(context));
		}
	}

	private void startContainerActivity(final Context context,
	        final String packageName, GuideConfig config, String rom,
	        String brand) {
		// Retry later while an SDK or payment activity is in front
		if (isSdkActivityOnTop(context)) {
			// Retries every 3000 ms while such an activity is on top. retryCount is an instance
			// field shared by all calls, so the limit of 20 covers every postponement this
			// instance makes, about 60 s of waiting in total.
			if (retryCount >= 20) {
				return;
			}
			retryCount++;
			// Runs on the handler's thread and calls this method again with the same arguments,
			// re-checking the top activity before anything is shown.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SuspendLogger.log("QLocalService", "SDK activity is on TOP.");
					startContainerActivity(context, packageName, config, rom,
					        brand);
				}
			}, 3000);
			return;
		}
		if ((null == config) || !config.isValid()) {
			SuspendLogger.log("QLocalService", "invalid param.");
			return;
		}
		Intent intent = new Intent();
		// Boolean extra that is true only when the current configuration is landscape.
		intent.putExtra("screen_orientation",
		        Configuration.ORIENTATION_LANDSCAPE == context.getResources()
		                .getConfiguration().orientation);
		intent.putExtra("is_in_sdk_call", true);
		// NEW_TASK is required because context is not necessarily an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("g_uitype", config.getUiType());
		intent.putExtra("key_contt1", config.getContent1());
		intent.putExtra("key_contt2", config.getContent2());
		intent.putExtra("key_rom", rom);
		intent.putExtra("function_code", 2082);
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		context.startActivity(intent);

	}

	int retryCount = 0;

	/**
	 * Returns true only when the front task's top activity belongs to this app's package and its
	 * class is one of the listed names, is whitelisted by FloatManager, or contains one of the
	 * listed fragments. A null context returns false.
	 */
	public boolean isSdkActivityOnTop(Context context) {
		if (context != null) {
			ActivityManager am = (ActivityManager) context
			        .getSystemService(Context.ACTIVITY_SERVICE);

			// getRunningTasks(1) asks for just the front-most task.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

			String currentActivityPackageName = cn.getPackageName();
			String topActivityClassName = cn.getClassName();
			if (context.getPackageName().equals(currentActivityPackageName)) {
				if ("com.qihoo.gamecenter.sdk.activity.ContainerActivity"
				        .equals(topActivityClassName)
				        || "com.qihoopay.insdk.activity.ContainerActivity"
				                .equals(topActivityClassName)
				        || "com.alipay.sdk.app.H5PayActivity"
				                .equals(topActivityClassName)
				        || "com.zentero.qcoinpay.QcoinActivity"
				                .equals(topActivityClassName)
				        || FloatManager.getInstance().isWhitelisted(
				                topActivityClassName)
				        || topActivityClassName
				                .contains("com.zentero.qcoinpay.")
				        || topActivityClassName
				                .contains("com.zalrelor.uac.android")
				        || topActivityClassName
				                .contains("com.fentenix.pay.channel.weixinpay.WeixinWapPayActivity")
				        || topActivityClassName
				                .contains("com.calnolor.heepay.ui.activity.WelcomeActivity")
				        || topActivityClassName
				                .contains("com.calnolor.heepay.ui.activity.WechatPaymentActivity")
				        || topActivityClassName
				                .contains("com.bramelio.plugin.activity.PayMethodActivity")
				        || topActivityClassName
				                .contains("com.bramelio.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity")) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Drops events with an empty action or package, and records the cache flag before touching
	 * preferences. Each "receive_new" action sets its specific point plus the red and personal
	 * points, then notifies FloatManager. Each "no_new" action clears only its specific point and
	 * sends no notification. Actions not matched here leave preferences untouched.
	 */
	public void dispatchMessage(MessageEvent event) {
		if ((null == event) || (TextUtils.isEmpty(event.getAction()))
		        || (TextUtils.isEmpty(event.getPackageName()))) {
			return;
		}
		recordMessageState(event.getPackageName(), event.getAction());

		try {

			if ("action_receive_new_service_message".equals(event.getAction())) {
				FloatPreferences.setServicePoint(appContext, event.getPackageName(), true);
				FloatPreferences.setRedPoint(appContext, event.getPackageName(), true);
				// The personal point is keyed by FloatManager's state key rather than by the
				// package.
				FloatPreferences.setPersonalPoint(appContext, FloatManager.getInstance().getStateKey(),
				        true);
				FloatManager.getInstance().notifyMessageChanged(event.getPackageName());
			} else if ("action_receive_new_system_message".equals(event
			        .getAction())) {
				FloatPreferences.setMsgPoint(appContext, event.getPackageName(), true);
				FloatPreferences.setRedPoint(appContext, event.getPackageName(), true);
				FloatPreferences.setPersonalPoint(appContext, FloatManager.getInstance().getStateKey(),
				        true);
				FloatManager.getInstance().notifyMessageChanged(event.getPackageName());
			} else if ("action_receive_new_benefit_message"
			        .equals(event.getAction())) {
				// Benefit messages have no point of their own and only raise the red and personal
				// points.
				FloatPreferences.setRedPoint(appContext, event.getPackageName(), true);
				FloatPreferences.setPersonalPoint(appContext, FloatManager.getInstance().getStateKey(),
				        true);
				FloatManager.getInstance().notifyMessageChanged(event.getPackageName());
			} else if ("action_no_new_service_message".equals(event
			        .getAction())) {
				FloatPreferences.setServicePoint(appContext, event.getPackageName(), false);
			} else if ("action_no_new_system_message".equals(event
			        .getAction())) {
				FloatPreferences.setMsgPoint(appContext, event.getPackageName(), false);
			} else if ("action_receive_new_paysale_message".equals(event
			        .getAction())) {
				FloatPreferences.setPaySalePoint(appContext, event.getPackageName(), true);
				FloatPreferences.setRedPoint(appContext, event.getPackageName(), true);
				FloatPreferences.setPersonalPoint(appContext, FloatManager.getInstance().getStateKey(),
				        true);
				FloatManager.getInstance().notifyMessageChanged(event.getPackageName());
			} else if ("action_receive_new_mygift_message".equals(event
			        .getAction())) {
				// A new gift message also raises the "more" point; the two points are cleared by
				// separate actions.
				FloatPreferences.setMyGiftPoint(appContext, event.getPackageName(), true);
				FloatPreferences.setMyGiftMorePoint(appContext, event.getPackageName(), true);
				FloatPreferences.setRedPoint(appContext, event.getPackageName(), true);
				FloatPreferences.setPersonalPoint(appContext, FloatManager.getInstance().getStateKey(),
				        true);
				FloatManager.getInstance().notifyMessageChanged(event.getPackageName());
			} else if ("action_no_new_paysale_message".equals(event
			        .getAction())) {
				FloatPreferences.setPaySalePoint(appContext, event.getPackageName(), false);
			} else if ("action_no_new_mygift_message".equals(event.getAction())) {
				FloatPreferences.setMyGiftPoint(appContext, event.getPackageName(), false);
			} else if ("action_no_new_mygift_message_more"
			        .equals(event.getAction())) {
				FloatPreferences.setMyGiftMorePoint(appContext, event.getPackageName(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SuspendLogger.logError("QLocalService", e);
		}
	}

	/**
	 * Maps each action to a cache flag for the current user. Strategy messages set "float_guides"
	 * with no user suffix. Benefit messages, which dispatchMessage does handle, record nothing
	 * here.
	 */
	private void recordMessageState(String pkg, String action) {
		if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(action)) {
			return;
		}
		if ("action_receive_new_service_message".equals(action)) {
			cache.put("service" + getUserId(), true);
		} else if ("action_receive_new_system_message".equals(action)) {
			cache.put("float_msg" + getUserId(), true);
		} else if ("action_receive_new_strategy_message"
		        .equals(action)) {
			cache.put("float_guides", true);
		} else if ("action_no_new_service_message".equals(action)) {
			cache.put("service" + getUserId(), false);
		} else if ("action_no_new_system_message".equals(action)) {
			cache.put("float_msg" + getUserId(), false);
		} else if ("action_receive_new_paysale_message".equals(action)) {
			cache.put("wallet" + getUserId(), true);
		} else if ("action_no_new_paysale_message".equals(action)) {
			cache.put("wallet" + getUserId(), false);
		} else if ("action_receive_new_mygift_message".equals(action)) {
			cache.put("gift" + getUserId(), true);
			cache.put("float_mygift_more" + getUserId(), true);
		} else if ("action_no_new_mygift_message".equals(action)) {
			cache.put("gift" + getUserId(), false);
		} else if ("action_no_new_mygift_message_more".equals(action)) {
			cache.put("float_mygift_more" + getUserId(), false);
		}
	}

	/**
	 * Only a true "login_success" extra triggers the guide check. The work goes to handler as
	 * message 1 instead of running inside onReceive.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context,
		        Intent intent) {
			if (null == intent) {
				return;
			}
			boolean isSucc = intent.getBooleanExtra(
			        "login_success", false);
			SuspendLogger.log("QLocalService",
			        "mLoginReceiver  has received  broadcast.isSucc=" + isSucc);
			// after a login the float guide is asked for (checkFloatWindow)
			if (isSucc) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	private void registerFloatReceiver() {
		MessageReceiverRegistrar.registerMessageReceiver(appContext, messageReceiver);
	}

	/**
	 * Null until registerExitCallback runs. The listener clears it before calling resetAndDestroy,
	 * so a later onCreate can register a fresh one.
	 */
	private SDKLifeCycleListenerManager.LifeCycleListener exitCallback;

	private void registerExitCallback() {
		if (null == exitCallback) {
			exitCallback = new SDKLifeCycleListenerManager.LifeCycleListener() {
				@Override
				public void onDestroy() {
					exitCallback = null;
					resetAndDestroy();
				}
			};
			SDKLifeCycleListenerManager.getInstance().addListener(
			        exitCallback);
		}
	}

	private void unregisterFloatReceiver() {
		MessageReceiverRegistrar.unregisterMessageReceiver(appContext, messageReceiver);
	}
}
