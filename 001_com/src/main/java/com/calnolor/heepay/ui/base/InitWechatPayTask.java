/*
 * Runs the WeChat pay initialisation request with the order fields from Constant and reports the
 * outcome to the Handler. It sends INIT_WECHAT_PAY_SUCCESS with the result, or
 * INIT_WECHAT_PAY_FAIL.
 */
package com.calnolor.heepay.ui.base;

import android.os.Handler;
import android.os.Message;

import com.calnolor.heepay.result.PayResult;
import com.calnolor.heepay.result.ResultMessages;

final class InitWechatPayTask implements Runnable {
	private final Handler handler;
	private BaseActivity activity;

	InitWechatPayTask(BaseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Object mobileVersionInfo = null;
		try {
			PayResult result = this.activity.apiClient.initWechatPay(Constant.TOKEN_ID, Constant.AGENT_ID, Constant.AGENT_BILL_ID,Constant.WECHAT_CODE+"");
			if (result.hasError()) {
				Message message = Message.obtain();
				message.what = Constant.INIT_WECHAT_PAY_FAIL;
				// The failure's obj is just the result's message text, not the whole result.
				message.obj = result.getMessage();
				this.handler.sendMessage(message);
			} else {
				// The flag is read after the request returns, so cancelling the dialog mid-request
				// drops only the success message; failures and exceptions are still posted.
				if (this.activity.cancelled) {
					return;
				}
				this.handler.sendMessage(ResultMessages.success(Constant.INIT_WECHAT_PAY_SUCCESS, result));
			}
		} catch (Exception e) {
			// Any exception, including one from a null apiClient after onDestroy, is reported
			// under the same failure code.
			this.handler.sendMessage(ResultMessages.failure(Constant.INIT_WECHAT_PAY_FAIL, e, ""));
		}
	}
}
