/*
 * Static entry point for starting a payment. init writes the screen orientation to shared
 * preferences, checks its arguments and stores the app id both in a static field and on the
 * DeviceInfo singleton. startPay needs init to have stored a non-empty app id. It refuses to start
 * while SDKMain.mPayResultCallback is non-null, passes the order to SDKMain and registers a
 * wrapper callback through CallbackUtil that clears that field once a result arrives. The
 * four-argument overload records one chosen pay method in static state and then delegates, and the
 * three-argument path resets that method to -110 after handing it off.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.DeviceInfo;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * FenteNix 类提供支付接口 支持竖屏和横屏 横屏示例： FenteNix.init(this,FenteNix.LANDSCAPE,appId);
 * 竖屏示例： FenteNix.init(this,FenteNix.PORTRAIT,appId);
 * 
 */

public class FenteNix {
	/**
	 * 横屏支付
	 */
	public static final int LANDSCAPE = 0;

	/**
	 * 竖屏支付
	 */
	public static final int PORTRAIT = 1;

	/**
	 * 支付成功
	 */
	public static final int PAY_SUCCESS = 0;

	/**
	 * 支付取消
	 */
	public static final int PAY_CANCEL = 2;

	/**
	 * 支付错误
	 */
	public static final int PAY_ERROR = 3;

	/**
	 * 支付未知 or 正在处理中
	 */
	public static final int PAY_ING = 4;

	/**
	 * 默认异常结果码
	 * */
	public static final int PAY_FAIL_DEFAULT = 999;

	/** appId */
	private static String appId = "";

	/** cp选择的支付方式 */
	private static int payMethod = -110;

	/**
	 * cp可指定的支付方式
	 */
	public static final int PAY_METHOD_UPPAY = 4;
	public static final int PAY_METHOD_SMSPAY = 30;
	public static final int PAY_METHOD_WECHATPAY = 403;

	/**
	 * 初始化接口
	 * 
	 * @param activity
	 * @param screenOrientation
	 *            横屏LANDSCAPE,竖屏PORTRAIT
	 * @param pAppId
	 *            应用appId
	 */
	public static void init(Activity activity, int screenOrientation, String pAppId) {
		// 缓存是否横竖屏
		try {
			// The orientation is saved before it is validated, so a value that init then rejects
			// (for example 2) is still persisted; commit() writes synchronously, and a failure
			// here is only logged while init carries on.
			SharedPreferences sp = activity.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("mark_landscape", screenOrientation);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn("screenType saved to sharedPrefences failed");
		}

		Logger.info("开始调用应用init接口!!");
		// Only values above 1 are rejected, so a negative orientation passes this check.
		if (TextUtils.isEmpty(pAppId) || screenOrientation > 1) {
			Toast.makeText(activity, "please sure appId is not empty or param screenType is 0 or 1", Toast.LENGTH_LONG).show();
			return;
		}

		appId = pAppId;

		// The application context is stored rather than the activity, so the singleton holds no
		// reference to this activity.
		DeviceInfo.getInstance().setContext(activity.getApplicationContext());
		DeviceInfo.getInstance().extra = appId;
	}

	/**
	 * 支付接口 默认支付，收银台sdk内部提供
	 * 
	 * @param activity
	 *            Activity
	 * @param paramUrl
	 *            订单相关数据
	 * @param callback
	 *            支付结果回调
	 */
	public static void startPay(final Activity activity, String paramUrl, final IPayResultCallback callback) {
		if (callback == null) {
			Toast.makeText(activity, "startPay -- IPayResultCallback is null ", Toast.LENGTH_SHORT).show();
			Logger.debug("startPay 回调地址不能为空");
			return;
		}

		// This check comes after the callback check, so a null callback with a null activity
		// reaches the Toast call first.
		if (activity == null) {
			// 无可用的Context，无法弹出Toast
			Logger.debug("startPay -- activity is null");
			return;
		}

		// 参数校验
		if (TextUtils.isEmpty(appId)) {
			Logger.debug("appid is null ");
			callback.onPayResult(FenteNix.PAY_ERROR, "", "appid is null");
			return;
		}
		if (TextUtils.isEmpty(paramUrl)) {
			callback.onPayResult(FenteNix.PAY_ERROR, "", "startPay paramUrl 参数不能为空");
			Logger.debug("startPay paramUrl 参数不能为空");
			return;
		}
		Logger.debug("CpOrder :" + paramUrl);

		// 如果有其他未处理完支付
		if (SDKMain.mPayResultCallback != null) {
			callback.onPayResult(FenteNix.PAY_ERROR, "", "请勿重复提交");
			return;
		}
		
		if(!isWeChatInstalled(activity)){
			callback.onPayResult(FenteNix.PAY_ERROR, "", "请先安装微信");
			SDKMain.mPayResultCallback = null;
			return;
		}

		try {
			Logger.info("开始提交");
			SDKMain.getInstance().init(activity, appId, paramUrl);
			SDKMain.mPayResultCallback = callback;

			// 设置回调
			CallbackUtil.setCallback(new IPayResultCallback() {
				@Override
				public void onPayResult(int ResultCode, String OrderId, String ResultInfo) {
					callback.onPayResult(ResultCode, OrderId, ResultInfo);
					SDKMain.mPayResultCallback = null;// 回调后将静态变量置空
					Logger.info("支付完成 RetCode" + ResultCode + "ResultInfo" + ResultInfo);
				}

			});

			// payMethod is -110 when the three-argument overload is called directly, or the value
			// set by the four-argument overload.
			SDKMain.getInstance().onPreCallPayHub(payMethod);

			// 最后将支付方式置空
			payMethod = -110;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.info("开始支付异常：参数异常");
			callback.onPayResult(PAY_FAIL_DEFAULT, "", "系统异常");
			SDKMain.mPayResultCallback = null;
		}
	}

	/**
	 * 支持cp指定支付方式（如银联、短信、微信），只能传一个支付方式！！！ 否则无方式
	 * 
	 * @param activity
	 * @param paramUrl
	 * @param callback
	 * @param payMethods
	 */
	public static void startPay(final Activity activity, String paramUrl, final IPayResultCallback callback, int payMethods) {
		Logger.info("cp选择的支付方式payMethods ：" + payMethods);
		if (callback == null) {
			Toast.makeText(activity, "startPay -- IPayResultCallback is null ", Toast.LENGTH_SHORT).show();
			Logger.debug("startPay 回调地址不能为空");
			return;
		}

		// Negative values fail here; other unlisted values such as 5 fail in the switch default
		// with the same message.
		if (payMethods < 0) {
			callback.onPayResult(PAY_ERROR, "", "无对应的支付方式");
			return;
		}

		// For example, 403 sets payMethod to 403, and the three-argument startPay then passes it
		// to onPreCallPayHub.
		switch (payMethods) {
		case PAY_METHOD_UPPAY:
			payMethod = PAY_METHOD_UPPAY;
			break;
		case PAY_METHOD_SMSPAY:
			payMethod = PAY_METHOD_SMSPAY;
			break;
		case PAY_METHOD_WECHATPAY:
			payMethod = PAY_METHOD_WECHATPAY;
			break;
		default:
			payMethod = -101;
			callback.onPayResult(PAY_ERROR, "", "无对应的支付方式");
			return;
		}
		startPay(activity, paramUrl, callback);
	}
	
	/**
	 * Collects the package name of every installed package and checks for one fixed name; a null
	 * package list yields false.
	 */
	private static boolean isWeChatInstalled(Context context) {
		List packageInfos = context.getPackageManager().getInstalledPackages(0);
		List packageNames = new ArrayList();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				packageNames.add(((PackageInfo) packageInfos.get(i)).packageName);
			}
		}
		return packageNames.contains("com.tencent.mm");
	}

}
