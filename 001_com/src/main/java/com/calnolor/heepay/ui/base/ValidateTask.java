/*
 * Runs order validation with the order fields from Constant and posts VALIDATE_SUCCESS or
 * VALIDATE_FAILED to the Handler. Unlike InitWechatPayTask, it shows no dialog and never checks
 * cancelled.
 */
package com.calnolor.heepay.ui.base;

import android.os.Handler;

import com.calnolor.heepay.result.PayResult;
import com.calnolor.heepay.result.ResultMessages;

final class ValidateTask implements Runnable {
	private final Handler handler;
	private BaseActivity activity;

	ValidateTask(BaseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Object mobileVersionInfo = null;
		try {
			PayResult result = this.activity.apiClient.validateOrder(Constant.TOKEN_ID, Constant.AGENT_ID, Constant.AGENT_BILL_ID);
			if (result.hasError()) {
				// The whole result goes into the failure message, not only its text.
				this.handler.sendMessage(ResultMessages.failure(Constant.VALIDATE_FAILED, result));
			} else {
				this.handler.sendMessage(ResultMessages.success(Constant.VALIDATE_SUCCESS, result));
			}
		} catch (Exception e) {
			// A thrown exception is reported under the same code as a failed result.
			this.handler.sendMessage(ResultMessages.failure(Constant.VALIDATE_FAILED, e, ""));
		}
	}
}
