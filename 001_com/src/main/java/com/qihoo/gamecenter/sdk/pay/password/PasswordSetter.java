package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.task.PayApiTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

/**
 * 验证手机支付密码。密码取自 Intent 的 "pay_pwd"；验证通过时以 VERIFY_MOBILE_PAY_PWD_SUCCESS 回调，
 * message 为本次验证得到的令牌。
 */
public class PasswordSetter {
	private final Context context;

	public PasswordSetter(Context context) {
		this.context = context;
	}

	public void verifyPassword(Intent intent, final PayDelegate.PayListener listener) {
		// onPayStart always comes first. Every path then reports exactly one onPayResult, and the
		// verification path reports it asynchronously.
		listener.onPayStart();
		String password = intent == null ? null : intent.getStringExtra("pay_pwd");
		// A missing or empty password is reported as a password error without any network call.
		if (TextUtils.isEmpty(password)) {
			listener.onPayResult(PayStatus.MOBILE_PAY_PWD_ERROR, "", "请输入手机支付密码");
			return;
		}
		String[] qtCookies = PayApiTask.getQtCookieValues();
		// Missing cookies are reported as QT_INVALID, the same status as server code 1008.
		if (qtCookies == null) {
			listener.onPayResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
			return;
		}
		String qCookie = qtCookies[0];
		String tCookie = qtCookies[1];

		QcoinUtil.verifyQCoinMobilePwdAsync(context, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				// A null record yields an empty token rather than a failure.
				String token = record == null ? "" : record.optString("token");
				listener.onPayResult(PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS, "", token);
			}

			@Override
			public void onFailed(String resultCode, String showType, String message) {
				PayLogger.info("PasswordSetter", "verify failed: ", resultCode);
				PayStatus status;
				// Server codes map to statuses: 2545 wrong password, 2544 locked, 1008 login
				// expired, and anything else FAILURE. The server message is passed on as is.
				if ("2545".equals(resultCode)) {
					status = PayStatus.MOBILE_PAY_PWD_ERROR;
				} else if ("2544".equals(resultCode)) {
					status = PayStatus.MOBILE_PAY_PWD_ERROR_LOCK;
				} else if ("1008".equals(resultCode)) {
					status = PayStatus.QT_INVALID;
				} else {
					status = PayStatus.FAILURE;
				}
				listener.onPayResult(status, "", message);
			}

			@Override
			public void onNetWorkError(int statusCode, String message) {
				// Network errors all map to LOCERROR. The HTTP status code is not passed on.
				listener.onPayResult(PayStatus.LOCERROR, "", message);
			}
		}, password, UserSession.getQid(), qCookie, tCookie);
	}
}
