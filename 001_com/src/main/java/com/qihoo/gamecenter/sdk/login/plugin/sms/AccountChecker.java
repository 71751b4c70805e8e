package com.qihoo.gamecenter.sdk.login.plugin.sms;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

/**
 * Has the account service send an SMS code to a phone number (CommonAccount.sendSmsCode), for a
 * registration or to reset the password of the account the number belongs to. The service's
 * answer (JSON text: "errno", "errmsg") goes to the callback on the main thread; null when the
 * request failed.
 */
public class AccountChecker {
	private static final String TAG = "Plugin.AccountChecker";

	/**
	 * When the service sends the code, as its "condition" tells it.
	 */
	public enum SendMode {
		/** whether or not an account has the number */
		AlwaysSend("0"),
		/** only when an account has the number (the service answers an error otherwise) */
		AccountExist("1");

		final String condition;

		SendMode(String condition) {
			this.condition = condition;
		}
	}

	private final Context context;
	private final String callerTag;

	/**
	 * @param callerTag
	 *            names the caller in the log
	 */
	public AccountChecker(Context context, String callerTag) {
		this.context = context;
		this.callerTag = callerTag;
	}

	public void send(final String phoneNumber, final SendMode mode, final ResponseCallback callback) {
		Logger.debug(TAG, "send sms code, caller: ", callerTag, " mode: ", mode);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = LoginUrlBuilder.buildSendSmsCodeUrl(context, phoneNumber,
						(null == mode ? SendMode.AlwaysSend : mode).condition, null);
				if (null == url) {
					return null;
				}
				try {
					return HttpServerAgent.fetchResult(context, url);
				} catch (Exception e) {
					Logger.error(TAG, "send sms code error", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (null != callback) {
					callback.onResponse(result);
				}
			}
		}.execute();
	}
}
