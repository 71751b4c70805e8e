package com.qihoo.gamecenter.sdk.pay.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayApiTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * 设置或重置手机支付密码：重置（忘记密码）时先弹出确认框，设置时直接打开设置页面。
 * 设置页面的结果以广播返回，设置成功后更新支付密码状态，再回调监听者（动作码为结果状态）。
 */
public class PasswordForgetDialog extends PayDialog {
	/** 结果广播 action 的后缀 */
	private static final String RESULT_ACTION = "mg_pwd_caller";
	/** 设置页面返回的结果：设置成功 */
	private static final int SET_PWD_SUCCESS = 300;

	private PayActionListener actionListener;
	private ResultReceiver receiver;

	public PasswordForgetDialog(Context context) {
		super(context);
		initialize2(0);
	}

	public void setActionListener(PayActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * reset 为 true 时重置密码（先确认），为 false 时设置新密码
	 */
	public void show(boolean reset) {
		if (!reset) {
			startSetPassword(false);
			return;
		}
		setTitle("忘记密码");
		setLeftButton("取消", null);
		setRightButton("重置密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSetPassword(true);
			}
		}, -1073741695, -1073741693);
		setContentViewSize(createMessageView("将通过短信验证重新设置360手机支付密码，是否继续？", Gravity.CENTER),
				DisplayUtil.dipToPx(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		setDefaultSize(false);
		show();
	}

	private void startSetPassword(boolean reset) {
		if (!(context instanceof Activity)) {
			PayLogger.error("PasswordForgetDialog", "context is not an Activity");
			return;
		}
		Activity activity = (Activity) context;
		String[] qtCookies = PayApiTask.getQtCookieValues();
		if (qtCookies == null) {
			ToastUtil.show(activity, "信息获取失败");
			return;
		}
		String qCookie = qtCookies[0];
		String tCookie = qtCookies[1];
		registerReceiver(activity);
		QcoinUtil.setResFullPath("360sdk_res/res_424_7.dat");
		QcoinUtil.setMobilePwd(activity, UserSession.getQid(), qCookie, tCookie, reset, RESULT_ACTION,
				"正在打开，请稍候...");
	}

	private void registerReceiver(Activity activity) {
		if (receiver != null) {
			return;
		}
		try {
			IntentFilter filter = new IntentFilter(activity.getPackageName() + RESULT_ACTION);
			receiver = new ResultReceiver(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			PayLogger.error("PasswordForgetDialog", e.toString());
			receiver = null;
		}
	}

	private void unregisterReceiver(Activity activity) {
		if (receiver == null) {
			return;
		}
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			PayLogger.error("PasswordForgetDialog", e.toString());
		}
		receiver = null;
	}

	private class ResultReceiver extends BroadcastReceiver {
		private final Activity activity;

		ResultReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			Bundle bundle = intent.getExtras();
			int setState = bundle == null ? 0 : bundle.getInt("set_state");
			String pcErrorCode = bundle == null ? null : bundle.getString("pc_error_code");
			PayLogger.info("PasswordForgetDialog", "set_state ", setState, " pc_error_code ", pcErrorCode);
			unregisterReceiver(activity);
			if ("1008".equals(pcErrorCode)) {
				// 登录失效，交给容器页面处理
				Intent relogin = new Intent();
				relogin.putExtra("action_code", 4009911);
				relogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				relogin.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				activity.startActivity(relogin);
				return;
			}
			if (setState == SET_PWD_SUCCESS) {
				PayPasswordSettings.setPwdSwitch(1);
				PreferenceUtil.put(activity, "pay_pwd_switch", 1);
			}
			if (actionListener != null) {
				actionListener.onAction(setState, null);
			}
		}
	}
}
