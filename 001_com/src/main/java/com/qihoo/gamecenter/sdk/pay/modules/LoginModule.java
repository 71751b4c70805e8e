package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

/**
 * 登录完成后支付模块的处理：清除上一个用户的银行卡和支付密码状态，
 * 下次支付时重新查询（支付密码状态记为 2，即未知）。
 */
public class LoginModule {

	public void start(Context context, Intent intent, IDispatcherCallback callback) {
		PayLogger.info("LoginModule", "reset pay data after login");
		BankCardManager.reset();
		PayPasswordSettings.reset();
		if (context != null) {
			PreferenceUtil.put(context, "pay_pwd_switch", 2);
			PreferenceUtil.put(context, "qcoin_pwd_switch", 2);
		}
		if (callback != null) {
			callback.onFinished("{\"errno\":0}");
		}
	}
}
