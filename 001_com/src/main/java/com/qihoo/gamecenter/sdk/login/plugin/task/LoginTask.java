package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

import org.json.JSONObject;

/**
 * 登录后的引导
 *
 * The guides that follow a successful login, as the caller's "guide_flg" asks (see
 * ProtocolKeys): with GUIDE_FLG_VALUE_BIND_PHONE, an account that has no secure phone is shown
 * the bind-phone screen. start asks the account service whether the account has bound a phone;
 * then, if the login is still the current one (CheckCallback.check), opens the guide and hands
 * the guide's answer to onCheckResult. With no guide to show, onCheckResult hears null.
 */
public class LoginTask {
	private static final String TAG = "Plugin.LoginTask";

	private final Context context;
	private final boolean screenOrientation;
	private final boolean autoLogin;
	private final int guideFlag;

	/**
	 * What the login logic asks of the guide.
	 */
	public interface CheckCallback {
		/**
		 * Whether the login is still the current one, so its guide may show; false ends the task.
		 */
		boolean check();

		/**
		 * The guide's answer, null when none was shown; the login's result follows it.
		 */
		void onCheckResult(JSONObject json);

		/** the login logic dropped the check */
		void cancel();
	}

	/**
	 * @param screenOrientation
	 *            the login screen's orientation ("screen_orientation"), which the guide screen
	 *            takes
	 * @param autoLogin
	 *            the login ran on its own, without the user: no guide screen is shown then
	 * @param guideFlag
	 *            the guides asked for (ProtocolKeys.GUIDE_FLG_VALUE_...)
	 */
	public LoginTask(Context context, boolean screenOrientation, boolean autoLogin, int guideFlag) {
		this.context = context;
		this.screenOrientation = screenOrientation;
		this.autoLogin = autoLogin;
		this.guideFlag = guideFlag;
	}

	/**
	 * Runs the guides for the account that logged in; must be called on the main thread.
	 */
	public void start(final String userName, final CheckCallback callback) {
		if (null == callback) {
			return;
		}
		// For an auto login, a missing name or no bind-phone flag, the phone query is skipped;
		// onCheckResult still hears null if the login is current.
		if (autoLogin || TextUtils.isEmpty(userName)
				|| !RequestParams.hasFlag(guideFlag, ProtocolKeys.GUIDE_FLG_VALUE_BIND_PHONE)) {
			finish(callback, false);
			return;
		}
		UserSession.resetPhoneRetry();
		UserSession.requestUserPhone(context, userName, new UserSession.UserCallback() {
			@Override
			public void onSuccess(String account) {
				// The session's phone flag is read only after the query succeeded.
				boolean hasPhone = UserSession.hasPhone();
				Logger.debug(TAG, "account has a secure phone: ", hasPhone);
				finish(callback, !hasPhone);
			}

			@Override
			public void onFailure() {
				// whether a phone is bound is unknown: the user isn't asked to bind one
				Logger.debug(TAG, "secure phone unknown, no guide");
				finish(callback, false);
			}
		});
	}

	private void finish(final CheckCallback callback, boolean showBindGuide) {
		// Checked after the asynchronous phone query, since another login may have started in
		// between; on false, onCheckResult never hears.
		if (!callback.check()) {
			Logger.debug(TAG, "login no longer current, guide dropped");
			return;
		}
		if (!showBindGuide) {
			callback.onCheckResult(null);
			return;
		}
		Intent guide = new Intent();
		// The function code selects the bind-phone dialog, and the guide takes the login screen's
		// orientation.
		guide.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BIND_PHONE_NUMBER_DLG);
		guide.putExtra("is_in_sdk_call", true);
		guide.putExtra("screen_orientation", screenOrientation);
		RequestParams.dispatch(context, guide, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				JSONObject json = null;
				// An empty or non-JSON answer gives onCheckResult null, the same as when no guide
				// was shown.
				if (!TextUtils.isEmpty(data)) {
					try {
						json = new JSONObject(data);
					} catch (Exception e) {
						Logger.debug(TAG, "guide answer is not JSON: ", data);
					}
				}
				callback.onCheckResult(json);
			}
		});
	}
}
