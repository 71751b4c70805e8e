package com.qihoo.gamecenter.sdk.login.plugin.sms;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.account.aidl.AccountCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.sms.appstore.AppStoreService;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenRequest;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 登录
 *
 * The login of LoginLogic. A login of type 1 goes through the app store's account service; the
 * others are the SDK's own, in two steps: the account logs in to the account service (password,
 * token, SMS registration: the service answers the account and sets its Q and T cookies; cached
 * qt: the service answers the account the cookies belong to), then, when asked for, the app's
 * access token is requested with those cookies (OAuth2, response type token).
 * <p>
 * The callback hears, on the main thread, the service's answer: "errno" and "errmsg", and on
 * success "data" with the "access_token" (and the token's other fields) and "user" with the
 * account. A request that gets no answer ends with errno -1.
 * <p>
 * The app store's account service can't be had in this build (its interface has no calls here):
 * a login through it is refused, it knows no account names, and it removes none.
 */
public class AuthHelper {
	private static final String TAG = "Plugin.AuthHelper";

	/** errno of a login that got no usable answer */
	private static final int ERRNO_FAILED = -1;

	private final Context context;
	private final Intent intent;
	/**
	 * Every callback is posted here, so results reach the main thread whatever thread started the
	 * call.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AccountCallback accountCallback = null;
	private AppStoreService appStoreService = null;
	private AccountServiceListener serviceListener = null;

	private LoginRequest currentRequest = null;
	private boolean clearCache = false;
	private boolean recordFailure = false;

	public AuthHelper(Context context, Intent intent) {
		this.context = context;
		// A null intent becomes an empty one, so the URL builders and the token request never get
		// null.
		this.intent = null == intent ? new Intent() : intent;
	}

	/********************************* 账号服务 *********************************/

	/**
	 * The account service's interface, once it is bound; null unbinds it (and forgets its app
	 * store).
	 */
	public synchronized void setAccountCallback(AccountCallback callback) {
		this.accountCallback = callback;
		// Unbinding also forgets the app store, so isReady turns false along with isBound.
		if (null == callback) {
			this.appStoreService = null;
		}
	}

	public synchronized AccountCallback getAccountCallback() {
		return accountCallback;
	}

	public synchronized boolean isBound() {
		return null != accountCallback;
	}

	public synchronized void setAppStoreService(AppStoreService service) {
		this.appStoreService = service;
	}

	/** the app store of the bound service; null while none is bound */
	public synchronized AppStoreService getAppStoreInfo() {
		return appStoreService;
	}

	/** the account service is bound and its app store known */
	public synchronized boolean isReady() {
		return null != accountCallback && null != appStoreService;
	}

	/**
	 * The listener hears the account names the account service knows on this phone: none, as
	 * the service can't be asked here.
	 */
	public void setServiceListener(AccountServiceListener listener) {
		synchronized (this) {
			this.serviceListener = listener;
		}
		if (null == listener) {
			return;
		}
		// The listener is read again when the post runs: a listener cleared before then hears
		// nothing, and a replacement hears instead.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AccountServiceListener l;
				synchronized (AuthHelper.this) {
					l = serviceListener;
				}
				if (null != l) {
					l.onRemoteUserListReady(new String[0]);
				}
			}
		});
	}

	/**
	 * Removes the account from the account service's list; the callback hears whether it is
	 * gone. Without a bound service the account is only on this device's list, which the caller
	 * keeps, so the removal is granted; a bound service can't be asked here, so it is refused.
	 */
	public void bindRemoveUserCallback(final RemoveUserCallback callback, final String account) {
		if (null == callback) {
			return;
		}
		// Decided when the call is made, not when the callback runs.
		final boolean removed = !isBound();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onRemoveResult(removed, account);
			}
		});
	}

	/********************************* 登录 *********************************/

	/**
	 * Starts the login; a login still running is dropped.
	 *
	 * @param forceUseSdk
	 *            the SDK logs in itself even when an app store's service is bound (only type 1
	 *            always goes through the service)
	 * @param fetchToken
	 *            also get the app's access token after the account logged in
	 */
	public void login(LoginCallback callback, LoginParams params, boolean forceUseSdk, boolean fetchToken) {
		// The previous login is dropped first; finish compares against currentRequest, so its late
		// result is never delivered.
		cancelRequest();
		synchronized (this) {
			// Reset for each login, so shouldClearCache and shouldRecordFailure describe only this
			// one.
			clearCache = false;
			recordFailure = false;
		}
		int type = null == params ? 0 : params.getLoginType();
		Logger.debug(TAG, "login type = ", type, " force sdk = ", forceUseSdk);
		if (null == params) {
			deliver(callback, error(ERRNO_FAILED, "no login request"));
			return;
		}
		// Type 1, or a ready service without forceUseSdk, is always refused here and marked as a
		// failure through the service.
		if (1 == type || (!forceUseSdk && isReady())) {
			// the app store's account service: not available here
			synchronized (this) {
				recordFailure = true;
			}
			Logger.debug(TAG, "login through the account service refused: service not available");
			deliver(callback, error(ERRNO_FAILED, "account service not available"));
			return;
		}
		LoginRequest request = new LoginRequest(callback, params, fetchToken);
		synchronized (this) {
			// Made current before execute, so the isCurrent check in onPostExecute finds it.
			currentRequest = request;
		}
		request.execute();
	}

	/**
	 * Drops the running login; the callback hears that the login was cancelled.
	 */
	public void cancelLogin(LoginCallback callback) {
		cancelRequest();
		JSONObject result;
		try {
			// If CANCEL can't be made a JSONObject, an errno -1 error is sent instead; the
			// callback hears even when no login was running.
			result = new JSONObject(LoginCallbackCode.ResultCode.CANCEL);
		} catch (Exception e) {
			result = error(ERRNO_FAILED, "login cancelled");
		}
		deliver(callback, result);
	}

	/**
	 * Drops the running login and forgets how the last one failed.
	 */
	public void reset() {
		cancelRequest();
		synchronized (this) {
			clearCache = false;
			recordFailure = false;
		}
	}

	/** the last login failed with the account's cached cookies, which the service refused */
	public synchronized boolean shouldClearCache() {
		return clearCache;
	}

	/** the last login failed through the account service */
	public synchronized boolean shouldRecordFailure() {
		return recordFailure;
	}

	private void cancelRequest() {
		LoginRequest request;
		synchronized (this) {
			request = currentRequest;
			currentRequest = null;
		}
		if (null != request) {
			request.drop();
		}
	}

	private synchronized boolean isCurrent(LoginRequest request) {
		return request == currentRequest;
	}

	private void finish(LoginRequest request, JSONObject result) {
		synchronized (this) {
			// Only the current request delivers, and clearing currentRequest makes it deliver at
			// most once.
			if (request != currentRequest) {
				return;
			}
			currentRequest = null;
		}
		deliver(request.callback, result);
	}

	private void deliver(final LoginCallback callback, final JSONObject result) {
		if (null == callback) {
			return;
		}
		// always posted, so the caller's login call returns before its result arrives
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}

	private static JSONObject error(int errno, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("errno", errno);
			json.put("errmsg", null == message ? "" : message);
		} catch (Exception e) {
			// the keys and values are plain
		}
		return json;
	}

	/**
	 * The JSON the HTTP layer wrapped the service's answer in ("error_code", "error_msg",
	 * "content"): the answer, or an errno -1 error when there was none.
	 */
	private static JSONObject unwrap(String response) {
		if (TextUtils.isEmpty(response)) {
			return error(ERRNO_FAILED, "no answer");
		}
		try {
			JSONObject wrapper = new JSONObject(response);
			if (!wrapper.has("error_code")) {
				// An answer without the HTTP wrapper passes as it is, if it has an errno.
				return wrapper.has("errno") ? wrapper : error(ERRNO_FAILED, "unknown answer");
			}
			int errorCode = wrapper.optInt("error_code", -1);
			Object content = wrapper.opt("content");
			if (content instanceof JSONObject) {
				return (JSONObject) content;
			}
			if (content instanceof String && !TextUtils.isEmpty((String) content)) {
				return new JSONObject((String) content);
			}
			// Wrapper errors turn negative: error_code 5 gives errno -5, and 0 gives -1. A
			// positive errno thus always means the service itself refused.
			return error(0 == errorCode ? ERRNO_FAILED : -Math.abs(errorCode), wrapper.optString("error_msg", ""));
		} catch (Exception e) {
			Logger.error(TAG, "answer unreadable", e);
			return error(ERRNO_FAILED, "answer unreadable");
		}
	}

	/**
	 * One login: the account step in the background, then the token step.
	 */
	private class LoginRequest extends AsyncTask<Void, Void, JSONObject> {
		final LoginCallback callback;
		final LoginParams params;
		final boolean fetchToken;
		/**
		 * Volatile: drop runs on another thread while the background step reads the flag.
		 */
		private volatile boolean dropped = false;

		LoginRequest(LoginCallback callback, LoginParams params, boolean fetchToken) {
			this.callback = callback;
			this.params = params;
			this.fetchToken = fetchToken;
		}

		void drop() {
			dropped = true;
			// Does not interrupt a running HTTP call; the steps check dropped once it returns.
			cancel(false);
		}

		@Override
		protected JSONObject doInBackground(Void... none) {
			int type = params.getLoginType();
			JSONObject answer;
			if (4 == type) {
				answer = loginWithCachedQt();
			} else {
				answer = loginToAccountService();
			}
			// An answer with no errno counts as failed.
			int errno = answer.optInt("errno", ERRNO_FAILED);
			if (0 != errno) {
				if (4 == type && errno > 0) {
					synchronized (AuthHelper.this) {
						// the service refused the cached cookies (a failed request has a negative
						// errno): they are of no more use
						clearCache = true;
					}
				}
				return answer;
			}
			// The account is taken from "user", else from "data", else from the whole answer.
			JSONObject user = answer.optJSONObject("user");
			if (null == user) {
				user = answer.optJSONObject("data");
			}
			if (null == user) {
				user = answer;
			}
			String qid = user.optString("qid", null);
			if (!TextUtils.isEmpty(qid)) {
				AccountInfo.setQid(context, qid);
			}
			JSONObject result = new JSONObject();
			try {
				result.put("errno", 0);
				result.put("errmsg", answer.optString("errmsg", ""));
				// Starts empty; withToken copies the token's fields into it.
				result.put("data", new JSONObject());
				result.put("user", user);
			} catch (Exception e) {
				return error(ERRNO_FAILED, "login result unreadable");
			}
			return result;
		}

		/**
		 * Password, token or SMS registration login: the service answers and sets the account's
		 * Q and T cookies, which become the session's.
		 */
		private JSONObject loginToAccountService() {
			String url = LoginUrlBuilder.buildLoginUrl(context, params, intent);
			if (TextUtils.isEmpty(url)) {
				return error(ERRNO_FAILED, "login request incomplete");
			}
			// Cleared first, so hasValidCookie afterwards sees only cookies set by this login's
			// answer.
			UserSession.clearCookie();
			String response = HttpServerAgent.fetchResultByCode(context, url, 1);
			if (dropped) {
				return error(ERRNO_FAILED, "login cancelled");
			}
			JSONObject answer = unwrap(response);
			if (0 == answer.optInt("errno", ERRNO_FAILED)) {
				if (!UserSession.hasValidCookie()) {
					return error(ERRNO_FAILED, "the account service set no login cookies");
				}
				// Kept for later cached-qt logins and token requests.
				AccountInfo.setSavedQt(UserSession.getCookie());
			}
			return answer;
		}

		/**
		 * Cached qt login: the account's kept cookies become the session's, and the service
		 * answers whose they are.
		 */
		private JSONObject loginWithCachedQt() {
			String qt = params.getQt();
			if (TextUtils.isEmpty(qt)) {
				return error(ERRNO_FAILED, "no cached login");
			}
			// Saved first, because getCookies builds the cookies from the saved qt. For example,
			// {"Q=x", "T=y"} are joined as "Q=x;T=y;".
			AccountInfo.setSavedQt(qt);
			UserSession.setCookie(TextUtils.join(";", AccountInfo.getCookies()) + ";");
			String url = LoginUrlBuilder.buildAutoLoginUrl(context, null);
			if (TextUtils.isEmpty(url)) {
				return error(ERRNO_FAILED, "login request incomplete");
			}
			HttpExecutor client = HttpExecutor.newInstance(context);
			client.setCookies(AccountInfo.getCookies());
			String response = client.get(url);
			if (dropped) {
				return error(ERRNO_FAILED, "login cancelled");
			}
			return unwrap(response);
		}

		@Override
		protected void onPostExecute(final JSONObject answer) {
			// A login that was dropped or replaced while in the background delivers nothing.
			if (dropped || !isCurrent(this)) {
				return;
			}
			if (0 != answer.optInt("errno", ERRNO_FAILED) || !fetchToken) {
				finish(this, answer);
				return;
			}
			// With a null qt the token request sends AccountInfo's cookies, which the account step
			// just saved.
			new AccessTokenRequest(context, intent, null).request(new AccessTokenCallback() {
				@Override
				public void onResult(String response, Context ctx) {
					// A token answer that arrives after drop is ignored; finish would also ignore
					// a login that is no longer current.
					if (dropped) {
						return;
					}
					finish(LoginRequest.this, withToken(answer, response));
				}
			});
		}

		/**
		 * The login result with the access token's answer under "data"; an errno -1 error when
		 * the answer holds no token.
		 */
		private JSONObject withToken(JSONObject answer, String response) {
			JSONObject token = unwrap(response);
			String accessToken = token.optString("access_token", "");
			if (TextUtils.isEmpty(accessToken)) {
				String message = token.optString("error_description", token.optString("errmsg", ""));
				Logger.debug(TAG, "no access token: ", message);
				return error(ERRNO_FAILED, TextUtils.isEmpty(message) ? "no access token" : message);
			}
			try {
				// Token fields are copied into the "data" object made in doInBackground; a key it
				// already has is overwritten.
				JSONObject data = answer.getJSONObject("data");
				Iterator<?> keys = token.keys();
				while (keys.hasNext()) {
					String key = String.valueOf(keys.next());
					data.put(key, token.get(key));
				}
				return answer;
			} catch (Exception e) {
				Logger.error(TAG, "token answer unreadable", e);
				return error(ERRNO_FAILED, "token answer unreadable");
			}
		}
	}
}
