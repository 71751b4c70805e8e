package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.SocialUserLoginTaskHelper;

/**
 * The login screens' setup, and the game service's user login that follows an account login
 * (SocialUserLoginTaskHelper): it registers the account with the game's user service and answers
 * the user's game profile.
 */
public class LoginManager {
	private static final String TAG = "Plugin.LoginManager";

	private static LoginManager instance = null;

	private final Context context;

	private LoginManager(Context context) {
		this.context = context;
	}

	public static synchronized LoginManager getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new instance is made whenever the application context differs from the held one, so a
		// stale context is not kept.
		if (null == instance || instance.context != appContext) {
			instance = new LoginManager(appContext);
		}
		return instance;
	}

	/**
	 * Gets the screens' texts and sizes ready before the first screen is built.
	 */
	public void init() {
		StringResolver.init(context);
		DisplayUtil.init(context);
	}

	/**
	 * The user login of the session's account with a new access token (the account's cookies
	 * log in); the answer (JSON text) goes to the callback on the main thread.
	 */
	public static void login(Context context, AccessTokenCallback callback) {
		login(context, null, null, callback);
	}

	/**
	 * The user login with the given access token; with an empty token a new one is fetched.
	 */
	public static void login(final Context context, final String qid, final String accessToken,
			final AccessTokenCallback callback) {
		// Each call starts its own task. AsyncTask.execute runs tasks one at a time on a shared
		// serial executor.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String userName = AccountInfo.getUserName();
				// qid appears only in this log line; the request does not send it.
				Logger.debug(TAG, "user login, qid = ", qid);
				HttpResponse2 resp = SocialUserLoginTaskHelper.socialUserLogin(context, new Intent(), accessToken,
						userName);
				// The callback always gets a text: the JSON answer, else the raw text, else an
				// error result with code -1.
				if (null == resp) {
					return RequestParams.buildErrorResult(-1, "user login failed");
				}
				if (null != resp.json) {
					return resp.json.toString();
				}
				return null != resp.text ? resp.text : RequestParams.buildErrorResult(-1, resp.getErrorMessage());
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread. Without a callback the result is dropped.
				if (null != callback) {
					callback.onResult(result, context);
				}
			}
		}.execute();
	}
}
