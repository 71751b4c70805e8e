/*
 * Public static entry points for callers outside the SDK. Launch methods check their arguments,
 * build an intent for QcoinActivity with a start tag from PayUtils.nextSecondSequence(), name the
 * page in "pagetype" and pass the login triple and text hints as extras for the page to read. The
 * two query methods instead load the library, copy the login triple into PayConfig's static fields
 * and post a secure request whose reply goes to the given QcoinBaseResponseHandler. Every check
 * runs, and may throw, before any intent or request is built.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.MimaManAct;
import com.zentero.qcoinpay.utils.CoinConstants;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * 所有外部调用都通过QcoinUtil来使用。
 * 
 * 
 */
public class QcoinUtil implements NoProGuard {

	private static final String TAG = "QcoinUtil";

	/**
	 * 设置资源加载路径
	 * 
	 * @param fullpath 格式：目录+版本号+dat
	 */
	public static void setResFullPath(String fullpath) {
		// A null or empty path is ignored, so the earlier value stays.
		if (!TextUtils.isEmpty(fullpath)) {
			CoinConstants.extraOne = fullpath;
		}
	}

	public static String getResFullPath(){
		if (!TextUtils.isEmpty(CoinConstants.extraOne)) {
			return CoinConstants.extraOne;
		}
		// Fallback used until a non-empty path has been set.
		return "360sdk_res/res7.dat";
	}

	/**
	 * 绑定手机号
	 * 
	 * @param activity
	 *            当前的activity
	 * @param bindHint
	 *            去绑定手机等待页面的等待字符串
	 */
	public static void bindPhoneNunmber(Activity activity, String qid, String qcookie, String tcookie,
			String bindHint, String bindGetMessage, String bindBinded, String loadingHint) {
		checkActivity(activity);
		checkLoginInfo(qid, qcookie, tcookie);
		// The int argument becomes the page's start tag, so the flow opened here can later be
		// closed through finishFromStartTag. createIntent writes its own "pagetype"; the next
		// putExtra replaces it because a later extra with the same key overwrites the earlier one.
		Intent intent = RootActivity.createIntent(activity, QcoinActivity.class, PayUtils.nextSecondSequence());
		intent.putExtra("pagetype", BlankAct.class.getName());
		intent.putExtra("qid", qid);
		intent.putExtra("qcookie", qcookie);
		intent.putExtra("tcookie", tcookie);
		intent.putExtra("blank_caller", bindHint);
		intent.putExtra("bind_mobile_label", bindGetMessage);
		intent.putExtra("bind_mobile_sms_label", bindBinded);
		// This flag is a boolean extra, unlike the "Y"/"N" string flags the other entry points
		// send.
		intent.putExtra("if_set_password", false);
		// The hint is added only when non-empty, so the page sees it absent rather than empty.
		if (!TextUtils.isEmpty(loadingHint)) {
			intent.putExtra("loading_hint", loadingHint);
		}
		activity.startActivity(intent);
	}

	/**
	 * 设置和修改密码
	 * 
	 * @param activity
	 *            当前的activity
	 * @param if_reset
	 *            true：修改密码<br>
	 *            false: 设置密码<br>
	 * @param blankHint
	 *            ：跳到设置页面的等待字符串
	 */

	public static void setMobilePwd(Activity activity, String qid, String qcookie, String tcookie,
			boolean if_reset, String blankHint, String loadingHint) {
		checkActivity(activity);
		checkLoginInfo(qid, qcookie, tcookie);
		Intent intent = RootActivity.createIntent(activity, QcoinActivity.class, PayUtils.nextSecondSequence());
		intent.putExtra("pagetype", BlankAct.class.getName());
		intent.putExtra("qid", qid);
		intent.putExtra("qcookie", qcookie);
		intent.putExtra("tcookie", tcookie);
		intent.putExtra("blank_caller", blankHint);
		// The flag travels as the string "Y" or "N", not as a boolean.
		if (if_reset) {
			intent.putExtra("if_reset", "Y");
		} else {
			intent.putExtra("if_reset", "N");
		}
		if (!TextUtils.isEmpty(loadingHint)) {
			intent.putExtra("loading_hint", loadingHint);
		}
		activity.startActivity(intent);
	}

	/**
	 * 跳转到修改验证的选择框页面
	 * 
	 * @param activity
	 *            当前的activity
	 * @param marcaller
	 *            从选择页面退出时，需要进入的界面的string
	 */

	public static void gotoMobilePwdConfirm(Activity activity, String qid, String qcookie, String tcookie,
			String marcaller) {
		checkActivity(activity);
		checkLoginInfo(qid, qcookie, tcookie);
		Intent intent = RootActivity.createIntent(activity, QcoinActivity.class, PayUtils.nextSecondSequence());
		intent.putExtra("pagetype", MimaConfirmAct.class.getName());
		intent.putExtra("qid", qid);
		intent.putExtra("qcookie", qcookie);
		intent.putExtra("tcookie", tcookie);
		intent.putExtra("blank_caller", marcaller);
		// The same caller string is stored under both keys.
		intent.putExtra("man_caller", marcaller);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到手机密码管理页面
	 * 
	 * @param activity
	 *            当前的activity
	 * @param if_reset
	 *            true：已有手机密码 false: 没有手机密码
	 * @param mancaller
	 *            从管理页面退出时，需要进入的界面的string
	 */

	public static void gotoMobilePwdManage(Activity activity, String qid, String qcookie, String tcookie,
			boolean if_reset, String mancaller) {
		checkActivity(activity);
		checkLoginInfo(qid, qcookie, tcookie);
		Intent intent = RootActivity.createIntent(activity, QcoinActivity.class, PayUtils.nextSecondSequence());
		intent.putExtra("pagetype", MimaManAct.class.getName());
		intent.putExtra("qid", qid);
		intent.putExtra("qcookie", qcookie);
		intent.putExtra("tcookie", tcookie);
		intent.putExtra("man_caller", mancaller);
		// RootActivity.onCreate copies this "hasmobilepwd" value into PayConfig.hasMobilePwd.
		if (if_reset) {
			intent.putExtra("hasmobilepwd", "Y");
		} else {
			intent.putExtra("hasmobilepwd", "N");
		}
		activity.startActivity(intent);
	}

	/**
	 * 是否设置支付密码
	 */
	public static void queryQCoinPwdStateAsync(Context context, QcoinBaseResponseHandler callback, String qid,
			String qcookie, String tcookie) {
		Logger.d(TAG, "start queryQCoinPwdStateAsync");
		checkContext(context);
		checkResponseHandler(callback);
		checkLoginInfo(qid, qcookie, tcookie);
		// The library is loaded with the given context before any request is sent, as
		// QcoinActivity does on creation.
		LoadLib.loadlib(context);
		// The login triple goes into static PayConfig fields before the request is built,
		// replacing whatever an earlier call stored.
		PayConfig.qcookie = qcookie;
		PayConfig.tcookie = tcookie;
		PayConfig.qid = qid;

		RequestParams params = new RequestParams();
		params.put("pwdtype", "ALL");
		QcoinHttpRequest qcHttpRequest = new QcoinHttpRequest(context);
		qcHttpRequest.sendSecureRequest("https://pay.payment-service.example/YaMobi/hasPasswd", null, params, callback);

	}

	/**
	 * 验证手机密码
	 */
	public static void verifyQCoinMobilePwdAsync(Context context, QcoinBaseResponseHandler callback, String uipwd,
			String qid, String qcookie, String tcookie) {
		Logger.d(TAG, "start queryQCoinPwdStateAsync");
		checkContext(context);
		checkResponseHandler(callback);
		checkLoginInfo(qid, qcookie, tcookie);
		LoadLib.loadlib(context);
		PayConfig.qcookie = qcookie;
		PayConfig.tcookie = tcookie;
		PayConfig.qid = qid;
		// Uses the same stored login and secure request path as the state query, but with the
		// password fields instead of the type query.
		RequestParams params = new RequestParams();
		params.put("rsa_flag", "Y");
		params.put("pwdtype", "yaphonepwd");
		params.put("paypwd", uipwd);
		QcoinHttpRequest qcHttpRequest = new QcoinHttpRequest(context);
		qcHttpRequest.sendSecureRequest("https://pay.payment-service.example/YaMobi/verifyPasswd", null, params, callback);
	}

	/**
	 * 触发下单流程
	 * 
	 * @param activity
	 *            当前的activity
	 * @param orderRmb
	 *            需要充值的真实RMB金额
	 * @param qbAmount
	 *            需要创建订单的币金额
	 * @param rebateRmb
	 *            返利额度
	 * @param actId
	 *            活动id
	 * @param hintFixPrice
	 *            下单等待页面的等待字符串
	 */
	public static void createOrderProcess(Activity activity, String orderRmb, String qbAmount, String rebateRmb,
			String actId, String qid, String qcookie, String tcookie, String hintFixPrice, String loadingHint) {
		Logger.d(TAG, "start createOrderProcess");
		checkActivity(activity);
		// Only the two amounts are required; rebateRmb and actId may be null or empty and are
		// passed on as given.
		checkNullParams(orderRmb);
		checkNullParams(qbAmount);
		checkLoginInfo(qid, qcookie, tcookie);

		Intent intent = RootActivity.createIntent(activity, QcoinActivity.class, PayUtils.nextSecondSequence());
		intent.putExtra("pagetype", BlankAct.class.getName());
		intent.putExtra("if_c_order", "Y");
		intent.putExtra("create_pay_amount", orderRmb);
		intent.putExtra("create_order_amount", qbAmount);
		intent.putExtra("create_rebate_amount", rebateRmb);
		intent.putExtra("act_id", actId);
		intent.putExtra("qid", qid);
		intent.putExtra("qcookie", qcookie);
		intent.putExtra("tcookie", tcookie);
		intent.putExtra("blank_caller", hintFixPrice);
		if (!TextUtils.isEmpty(loadingHint)) {
			intent.putExtra("loading_hint", loadingHint);
		}
		activity.startActivity(intent);
	}

	/**
	 * Null activities, contexts and handlers fail with IllegalArgumentException, whereas missing
	 * login data or amounts raise IllegalStateException.
	 */
	private static void checkActivity(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity must not be null");
		}
	}

	private static void checkContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
	}

	private static void checkResponseHandler(QcoinBaseResponseHandler responseHandler) {
		if (responseHandler == null) {
			throw new IllegalArgumentException("handler must not be null");
		}
	}

	private static void checkLoginInfo(String qid, String qcookie, String tcookie) {
		// All three values must be non-empty; a single missing one is treated as not logged in.
		if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(qcookie) || TextUtils.isEmpty(tcookie)) {
			throw new IllegalStateException("用户未登录");
		}
	}

	/**
	 * Rejects null and empty strings alike, throwing on the first one found.
	 */
	private static void checkNullParams(String... params) {
		for (int i = 0; i < params.length; i++) {
			if (TextUtils.isEmpty(params[i])) {
				throw new IllegalStateException("有参数为空");
			}
		}
	}
}
