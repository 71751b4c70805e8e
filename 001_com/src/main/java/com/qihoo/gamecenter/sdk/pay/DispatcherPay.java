/*
 * Routes numeric function codes to the handler for each feature. startOutSDK serves screens hosted
 * in an Activity: it checks assets, rejects code 0, suppresses a repeated launch using static
 * state for the last code, activity and orientation, checks login, sets orientation and FenteNix,
 * and then runs an ActivityRunnable. execute serves tasks without a screen: it checks assets and
 * login and then calls a DispatcherListener with the caller's callback. The static fields are
 * shared by every instance, and clearLastActivity empties the stored activity reference.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentenix.sdk.main.FenteNix;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.OrientationUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.ForgetPasswordActivity;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.LoginLockCheckActivity;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.RealNameRegisterActivity;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.login.LoginBridge;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayModuleLauncher;
import com.qihoo.gamecenter.sdk.pay.view.MobileBindLauncher;
import com.qihoo.gamecenter.sdk.pay.view.QihooWalletLayer;
import com.qihoo.gamecenter.sdk.pay.view.SetPayPwdLauncher;
import com.qihoo.gamecenter.sdk.pay.view.VipPayLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinLayer;
import com.qihoo.gamecenter.sdk.support.gift.GiftLauncher;
import com.qihoo.gamecenter.sdk.support.launch.BBSLauncher;
import com.qihoo.gamecenter.sdk.support.launch.BrowserRedirectLauncher;
import com.qihoo.gamecenter.sdk.support.launch.CustomerServiceLauncher;
import com.qihoo.gamecenter.sdk.support.launch.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.launch.SystemMessageLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareLayer;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShare;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareActivity;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.lang.ref.WeakReference;

/**
 * 分发类
 *
 * 
 */
public class DispatcherPay implements Dispatcher {
	/** 最后页面 */
	private static WeakReference lastActivityRef = new WeakReference<>(
			null);
	/** 最后页面功能码 */
	private static int lastFunctionCode = 0;
	/** 最后页面屏幕方向 */
	private static int lastOrientation = 2;

	/**
	 * 构造函数
	 */
	public DispatcherPay() {
	}

	/**
	 * 启动SDK界面
	 *
	 * @param activityControl
	 *            当前页面
	 * @param functionCode
	 *            功能码
	 * @param intent
	 *            自定义Intent
	 */
	@Override
	public void startOutSDK(ActivityControl activityControl, int functionCode,
                            Intent intent) {

		// activityControl is cast to Activity throughout, so a host that is not an Activity fails
		// with ClassCastException.
		PayLogger.debug("DispatcherPay", "startOutSDK() called, functionCode is ", functionCode);
		Activity context = (Activity)activityControl;
		String debugMsg = StringResolver.getString(StringKey.debug_mode_pro);
		PayLogger.showDebugTip(context, debugMsg);

		// 检查资源
		if (!AssetResourceChecker.verifyResources((Context)activityControl)) {
			((Activity)activityControl).finish();
			// If asset verification fails, the host screen closes without any callback.
			return;
		}

        // Code 0 means the Intent carried no usable function, so the host closes.
        if (0 == functionCode) {
            PayLogger.debug("DispatcherPay", "unknown function code finish!");
            if (null != context) {
                context.finish();
                return;
            }
        }

		// The check and the update of the three static fields happen under one lock, so two
		// launches cannot both see the old state.
		synchronized (lastActivityRef) {
			// 防止重复启动同一页面
			boolean hasSavedInstanceState = intent.getBooleanExtra(
					"has_saved_instance_state", false);
			int newOrientation = context.getResources().getConfiguration().orientation;
			Activity lastActivity = (Activity) lastActivityRef.get();
			// A launch is dropped only if all four conditions hold. For example, code 1025 is
			// still open and not finishing, the orientation is 1 both times and there was no
			// restore, so the new activity finishes. If the orientation changes from 1 to 2, or
			// the launch is a restore, it proceeds.
			if (lastFunctionCode == functionCode && lastActivity != null
					&& !lastActivity.isFinishing()
					&& lastOrientation == newOrientation
					&& !hasSavedInstanceState) {
				// 同一功能码的页面仍在运行，屏幕方向未变且非恢复状态，结束本次调用
				context.finish();
				return;
			}
			lastFunctionCode = functionCode;
			// The reference is weak, so a closed screen can be collected and then reads as null on
			// the next check.
			lastActivityRef = new WeakReference(context);
			lastOrientation = newOrientation;
		}

		// The login check is skipped for calls made from inside the SDK, for codes DisplayUtil
		// marks login-free, and when AccountInfo asks to skip it.
		if ((null == intent || !intent
				.getBooleanExtra("is_in_sdk_call", false))
				&& !DisplayUtil.isLoginFree(functionCode)
				&& !AccountInfo.shouldSkipLoginCheck()) {
			// 非SDK内调用时，需要校验用户已经登录
			String errorCode = null;
			// A missing login call is reported before a missing QT, so at most one message is set.
			if (!UserSession.isAutoLogin()) {
				errorCode = String.format(ResultCodes.ERROR_FORMAT,
						"尚未调用登录接口");
			} else if (TextUtils.isEmpty(AccountInfo.getQt())) {
				errorCode = String.format(ResultCodes.ERROR_FORMAT,
						"SDK无登录状态QT");
			}
			// The error goes to the host's callback before the screen closes, so the caller is
			// told why nothing opened.
			if (!TextUtils.isEmpty(errorCode)) {
				((ActivityControlHost)activityControl).execCallback(errorCode);
				((Activity)activityControl).finish();
				return;
			}
		}

		// This defaults to true when absent. true gives FenteNix mode 0, and false gives mode 1.
		boolean isOrientation = intent.getBooleanExtra("screen_orientation",
				true);
		// Orientation is applied before DisplayUtil and FenteNix are initialised on the same
		// activity.
		OrientationUtils.setOrientation(isOrientation, ((Activity)activityControl));
		DisplayUtil.init(context);
		FenteNix.init(context,
				isOrientation ? 0 : 1,
				"YOUR_FENTENIX_APP_ID");
		// An unmatched code only logs, and the activity is not finished here.
		PluginDispatcher.ActivityRunnable task = null;
		switch (functionCode) {
		// Both login codes share LoginBridge and set the same two extras before it runs.
		case 257:
		case 258:
			// 登录
			intent.putExtra("show_autologin_switch",
					true);
			intent.putExtra("hide_guide", true);
			task = new LoginBridge();
			break;
		case 259:
			task = new ForgetPasswordActivity();
			break;
		case 260:
		    task = new RealNameRegisterActivity();
		    break;
		case 263:
		    task = new LoginLockCheckActivity();
		    break;
		case 1025:
			// 支付
			task = new Pay();
			break;
		case 1028:
			task = new PayModuleLauncher();
			break;
		case 1029:
			// 奇币钱包
			task = new com.qihoo.gamecenter.sdk.pay.view.WalletViewLauncher();
			break;
		case 1030:
			// 绑定手机号
			task = new QihooWalletLayer();
			break;
		case 1031:
			// 显示普通支付界面
			task = new com.qihoo.gamecenter.sdk.pay.view.NormalPayLauncher();
			break;
		case 1032:
			// VIP支付界面
			task = new VipPayLauncher();
			break;
		case 1033:
			// 直接跳转到输入手机界面
			task = new MobileBindLauncher();
			break;
		case 1034:
			// 跳转到设置密码界面
			task = new SetPayPwdLauncher();
			break;
		case 2049:
			// 论坛
			task = new BBSLauncher();
			break;
		case 2059:
			// 消息
			task = new SystemMessageLauncher();
			break;
		case 2057:
			// 客服
			SystemMessageManager
					.getInstance(context).setNewCustomerService(false);

			// The new-customer-service mark is cleared before the screen opens.
			task = new CustomerServiceLauncher();
			break;
		case 2050:
			// 更换账号
			task = new QuitLauncher();
			break;
		case 2068:
			// 重定向到浏览器
			task = new BrowserRedirectLauncher();
			break;
		case 2069:
			// 显示分享
			task = new ShareLayer();
			break;
		case 2071:
			task = new SinaWeiboShareActivity();
			break;
		case 2072:
			//跳转锦标赛公告页
			task = new BulletinLayer();
			break;
		case 2073:
			//跳转锦标赛公告细节页
			task = new BulletinDetailLayer();
			break;
		case 2074:
			// 礼包
			task = new GiftLauncher();
			break;
		default:
			// 没有匹配的功能码
			PayLogger.error("DispatcherPay", "Unrecognized function code: ", functionCode);
			break;
		}

		if (task != null) {
			// The chosen screen receives the Intent, including any extras added in the switch.
			task.run(activityControl, intent);
		}
	}

	/**
	 * Unlike startOutSDK, there is no duplicate guard and no orientation or FenteNix setup here.
	 */
	@Override
	public void execute(Context currentContext, int functionCode,
			Intent myIntent, IDispatcherCallback dispatcherCallback) {

		// Here the context is not cast to Activity, so nothing is finished on failure.
		PayLogger.debug("DispatcherPay", "execute() called, functionCode is ", functionCode);
		String debugMsg = StringResolver.getString(StringKey.debug_mode_pro);
		PayLogger.showDebugTip(currentContext, debugMsg);

		// 检查资源
		if (!AssetResourceChecker.verifyResources(currentContext)) {
			// If asset verification fails, it returns without invoking the callback.
			return;
		}

		if ((null == myIntent || !myIntent.getBooleanExtra(
				"is_in_sdk_call", false))
				&& !DisplayUtil.isLoginFree(functionCode)
				&& !AccountInfo.shouldSkipLoginCheck()) {
			// 非SDK内调用时，需要校验用户已经登录
			String errorCode = null;
			if (!UserSession.isAutoLogin()) {
				errorCode = String.format(ResultCodes.ERROR_FORMAT,
						"尚未调用登录接口");
			} else if (TextUtils.isEmpty(AccountInfo.getQt())) {
				errorCode = String.format(ResultCodes.ERROR_FORMAT,
						"SDK无登录状态QT");
			}
			if (!TextUtils.isEmpty(errorCode)) {
				// The callback may be null, so the error is dropped rather than dereferenced.
				if (dispatcherCallback != null) {
					dispatcherCallback.onFinished(errorCode);
				}
				return;
			}
		}

		// Only codes 519, 2052 and 2070 have tasks here.
		PluginDispatcher.DispatcherListener task = null;
		switch (functionCode) {
			case 519:
				task = new SinaWeiboShare(currentContext);
				break;
			case 2052:
				task = new com.qihoo.gamecenter.sdk.support.launch.AntiAddictionQuery(
						currentContext);
				break;
			case 2070:
				task = new com.qihoo.gamecenter.sdk.support.share3rd.ShareTask();
				break;
			// An unknown code is logged, and the callback is not invoked.
			default:
				PayLogger.error("DispatcherPay",
						"Unrecognized execute function code: ",
						functionCode);
				break;
		}
		if (task != null) {
			// The task gets the caller's callback and reports its own result.
			task.dispatch(currentContext, myIntent, dispatcherCallback);
		}
	}

	/**
	 * 清除最后页面的引用
	 *
	 */
	public static void clearLastActivity() {
		if (lastActivityRef != null) {
			// Clearing makes the next startOutSDK see a null last activity, so the repeat guard
			// lets that launch through.
			lastActivityRef.clear();
		}
	}
}
