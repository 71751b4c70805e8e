/*
 * Runs an OAuth2-style sign-in on top of a ticket login. login() asks the resolver for a session
 * and checks that uid, tkt and username came back. It then asks the web service whether the app is
 * already authorized. If it is, an auth code or token is fetched according to responseType; if the
 * server asks for consent, OAuth2Activity is started; certain ticket errors trigger a relogin that
 * re-enters the same chain. The context, resolver and wsApi fields are shared by every step, and
 * each outcome reaches the caller's OnResultListener through callbackResult, callbackError or
 * callbackCancel.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.OAuth2Activity;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

public class OAuth2Helper {

	private static final String TAG = "OAuth2Helper";

	/**
	 * Used for starting OAuth2Activity and for the resolver calls made after the first login;
	 * login() and logout() use the context passed to them instead.
	 */
	private Context context = null;
	private TKTResolver resolver = null;
	private WsApi wsApi = null;

	public OAuth2Helper(Context context, TKTResolver resolver) {
		this.context = context;
		this.resolver = resolver;
		// Created once per helper; every server call below goes through this same instance.
		this.wsApi = WsApi.get(context, null, null);
	}

	public boolean isSSOEnabled(Bundle input) {
		return resolver.isSSOEnabled(input);
	}

	/**
	 * Only the listed keys are copied into param for the resolver, but the full input bundle is
	 * kept and handed on, so appId, scope and responseType are still there for the authorization
	 * and token steps.
	 */
	public void login(Context context, Bundle input, OnResultListener listener) {

		Bundle param = new Bundle();
		KVUtils.put(param, input, "screenOrientation");
		KVUtils.put(param, input, "responseType");
		KVUtils.put(param, input, "loginType");
		KVUtils.put(param, input, "scope");
		KVUtils.put(param, input, "appId");
		KVUtils.put(param, input, "from");
		KVUtils.put(param, input, "sso");

		// BasicResultHandler passes cancel and error straight to the listener; only success is
		// routed into the OAuth2 chain through this override.
		resolver.login(context, param,
				new BasicResultHandler("login", listener) {
					@Override
					protected void handleResult(Bundle bundle) {
						handleLoginResult4OAuth2("login",
								input, bundle, listener);
					}
				});
	}

	/**
	 * No override of handleResult here, so the resolver's success bundle is forwarded to the
	 * listener unchanged.
	 */
	public void logout(Context context, Bundle input, OnResultListener listener) {

		Bundle param = new Bundle();
		KVUtils.put(param, input, "screenOrientation");
		KVUtils.put(param, input, "logoutType");
		KVUtils.put(param, input, "appId");
		KVUtils.put(param, input, "sso");

		resolver.logout(context, param, new BasicResultHandler(
				"logout", listener));
	}

	/**
	 * Checks uid, then tkt, then username, and stops at the first empty one with its own error
	 * code (1007, 1016 or 1011) before any server call; loginsource, inputaccount, Q and T may be
	 * empty.
	 */
	private void handleLoginResult4OAuth2(String action, Bundle input,
			Bundle data, OnResultListener listener) {

		String uid = KVUtils.get(data, "uid");

		String tkt = KVUtils.get(data, "tkt");

		String username = KVUtils.get(data, "username");

		String loginsource = KVUtils.get(data, "loginsource");

		String inputAccount = KVUtils.get(data, "inputaccount");

		String q = KVUtils.get(data, "Q");
		String t = KVUtils.get(data, "T");

		if (TextUtils.empty(uid)) {

			callbackError(action, new ErrInfo(1007), listener);
			return;
		}

		if (TextUtils.empty(tkt)) {

			callbackError(action, new ErrInfo(1016), listener);
			return;
		}

		if (TextUtils.empty(username)) {

			callbackError(action, new ErrInfo(1011),
					listener);
			return;
		}

		// The ticket fields are bundled so that every later step, including relogin and the
		// consent screen, reads the same values.
		doCheckAuthorize4OAuth2(input, new TKTEntity(uid, tkt, username,
				loginsource, inputAccount, q, t), listener);
	}

	/**
	 * Starts the consent screen. startActivity returns nothing, so the outcome comes back through
	 * the ActivityResponse extra, whose error and cancel paths forward to the listener.
	 */
	private void doAuthorize4OAuth2(final Bundle input, final TKTEntity entity,
			OnResultListener listener) {

		String appId = KVUtils.get(input, "appId");

		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String inputAccount = entity.getInputAccount();

		final String loginsource = entity.getLoginSource();

		String info = "[uid" + uid + "]" + "[loginsource"
				+ loginsource + "][appId:" + appId + "]";

		try {
			Intent intent = new Intent(context, OAuth2Activity.class);

			KVUtils.put(intent, input, "screenOrientation");
			KVUtils.put(intent, input, "responseType");
			KVUtils.put(intent, input, "from");
			KVUtils.put(intent, input, "scope");
			KVUtils.put(intent, "uid", uid);
			KVUtils.put(intent, "tkt", tkt);
			KVUtils.put(intent, "loginsource", loginsource);
			KVUtils.put(intent, "inputaccount", inputAccount);
			KVUtils.put(intent, "appId", appId);
			intent.putExtra("activityResponse",
					new ActivityResponse(new BasicActivityResponse(listener) {
						@Override
						public void onResult(final Bundle bundle) {

							// 用户选择使用新账号登录
							if (111 == KVUtils.getInt(bundle,
									"responseCode", -1)) {

								doLoginByNewAccount(input, listener);
								return;
							}
							// Added to the activity's bundle so that handleOAuth2Result's key
							// whitelist passes the login source to the caller along with the code
							// or tokens.
							KVUtils.put(bundle, "loginsource",
									loginsource);
							handleOAuth2Result(bundle, listener);
						}
					}));
			// NEW_TASK is required by Android when the helper's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);

		} catch (Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "][uid:" + uid
					+ "] start oauth2 activity failed(Throwable)", e);
			callbackError(info, new ErrInfo(2), listener);
		}
	}

	/**
	 * Writes loginType "new" into the caller's own input bundle, so the change stays for later
	 * steps, and passes the whole bundle rather than a whitelist.
	 */
	private void doLoginByNewAccount(final Bundle input,
			OnResultListener listener) {

		KVUtils.put(input, "loginType", "new");
		resolver.login(context, input,
				new BasicResultHandler("login", listener) {
					@Override
					protected void handleResult(Bundle bundle) {
						handleLoginResult4OAuth2("login",
								input, bundle, listener);
					}
				});
	}

	/**
	 * Only the listed keys reach the caller, so any other data the activity returns is dropped.
	 */
	private void handleOAuth2Result(Bundle bundle, OnResultListener listener) {

		Bundle data = new Bundle();
		KVUtils.put(data, bundle, "code");
		KVUtils.put(data, bundle, "openId");
		KVUtils.put(data, bundle, "accessToken");
		KVUtils.put(data, bundle, "refreshToken");
		KVUtils.put(data, bundle, "expireTimeMillis");
		KVUtils.put(data, bundle, "taccesstoken");
		KVUtils.put(data, bundle, "tuid");
		KVUtils.put(data, bundle, "loginsource");

		callbackResult("oauth2", data, listener);
	}

	/**
	 * Branches on the server's answer: 0 fetches credentials directly, a consent code opens the
	 * activity, and any other code is returned as an error carrying that code.
	 */
	private void doCheckAuthorize4OAuth2(final Bundle input,
			final TKTEntity entity, final OnResultListener listener) {

		String uid = entity.getUID();
		String loginSource = entity.getLoginSource();
		String appId = KVUtils.get(input, "appId");
		String scope = KVUtils.get(input, "scope");

		// 360账号登录该应用时，跳过授权检查
		if (TextUtils.equal(loginSource, "360")
				&& TextUtils.equal(appId, "5000000640")) {

			doGetTokenOrAuthCode(input, entity, listener);
			return;
		}

		final String info = "[uid:" + uid + "]["
				+ "appId:" + appId + "]" + "[scope:" + scope + "]";

		wsApi.checkAuthorized(uid, appId, scope,
				new BasicWsApi.OnCommonListener() {

					public void onDone(int responseCode) {

						LOG.i(TAG, info + " check authorized callback("
								+ responseCode + ")");

						if (0 == responseCode) {

							doGetTokenOrAuthCode(input, entity, listener);
							return;
						}
						if (isAckAuthronize(responseCode)) {

							doAuthorize4OAuth2(input, entity, listener);

						} else {

							callbackError(info, new ErrInfo(responseCode),
									listener);
						}
					}
				});
	}

	/**
	 * Example: responseType "token" leads to doGetTokenImplicit; null or any other value fails
	 * with error 2 and makes no server call.
	 */
	private void doGetTokenOrAuthCode(Bundle input, TKTEntity entity,
			OnResultListener listener) {
		final String responseType = KVUtils.get(input,
				"responseType");

		if (TextUtils.equal(responseType,
				"code")) {

			doGetAuthCode(input, entity, listener);

		} else if (TextUtils.equal(responseType, "token")) {

			doGetTokenImplicit(input, entity, listener);

		} else if (TextUtils.equal(responseType,
				"360token")) {

			doGetqiku360TokenImplicit(input, entity, listener);

		} else {
			LOG.e(TAG, "responseType error : " + responseType);
			callbackError("responseType error : " + responseType,
					new ErrInfo(2), listener);
		}
	}

	/**
	 * Two server calls in sequence. The first fetches the implicit token, and its result bundle,
	 * with 360_user_plan copied from input and the login source, is completed by doGet360Token.
	 */
	private void doGetqiku360TokenImplicit(final Bundle input,
			final TKTEntity entity, final OnResultListener listener) {

		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String loginsource = entity.getLoginSource();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");

		final String info = "[uid:" + uid + "]" + "[appId"
				+ ":" + appId + "]" + "[scope:" + scope
				+ "]";

		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {

			public void onDone(int responseCode, String openId,
					String accessToken, String refreshToken,
					long expireTimeMillis) {

				LOG.i(TAG,
						info
								+ " doGet qiku 360 Token implicit one step(get qiku token) callback("
								+ responseCode + "," + openId + ","
								+ expireTimeMillis + ")");

				if (0 == responseCode) {

					Bundle param = new Bundle();
					KVUtils.put(param, input,
							"360_user_plan");
					KVUtils.put(param, "openId", openId);
					KVUtils.put(param, "accessToken", accessToken);
					KVUtils.put(param, "refreshToken", refreshToken);
					KVUtils.put(param, "expireTimeMillis",
							expireTimeMillis);
					KVUtils.put(param, "loginsource", loginsource);

					// The second step runs only when the first returned 0; ticket errors from the
					// first step still go to relogin.
					doGet360Token(input, param, entity, listener);
					return;
				}

				if (isNeedRelogin(responseCode)) {

					doRelogin(input, entity, listener);

				} else {

					callbackError(info, new ErrInfo(responseCode), listener);
				}
			}

		});
	}

	/**
	 * On success adds tuid and taccesstoken to the bundle built in step one and returns it. The
	 * other strings in the callback are ignored, and a failure here is reported directly with no
	 * relogin attempt.
	 */
	private void doGet360Token(final Bundle input, final Bundle data,
			final TKTEntity entity, final OnResultListener listener) {

		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");

		final String info = "[uid:" + uid + "][appId:"
				+ appId + "]" + "[scope:" + scope + "]";

		wsApi.getQihooToken(appId, uid, tkt, "", "360",
				new BasicWsApi.OnGetQihooTokenListener() {

					public void onDone(int responseCode, String first,
							String taccesstoken, String tuid,
							String fourth, String fifth) {

						LOG.i(TAG,
								info
										+ " doGet qiku 360 Token implicit two step(get 360 token) callback("
										+ responseCode + "," + tuid + ")");

						if (0 == responseCode) {

							KVUtils.put(data, "tuid", tuid);
							KVUtils.put(data, "taccesstoken",
									taccesstoken);

							callbackResult(info, data, listener);
							return;
						}

						callbackError(info, new ErrInfo(responseCode), listener);
					}

				});

	}

	/**
	 * Success yields openId, accessToken, refreshToken and expireTimeMillis; relogin codes restart
	 * the login, and every other code is returned as an error.
	 */
	private void doGetTokenImplicit(final Bundle input, final TKTEntity entity,
			final OnResultListener listener) {

		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");

		final String info = "[uid:" + uid + "][appId:"
				+ appId + "]" + "[scope:" + scope + "]";

		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {

			public void onDone(int responseCode, String openId,
					String accessToken, String refreshToken,
					long expireTimeMillis) {

				LOG.i(TAG, info + " get token implicit callback("
						+ responseCode + "," + openId + "," + expireTimeMillis + ")");

				if (0 == responseCode) {

					Bundle data = new Bundle();
					KVUtils.put(data, "openId", openId);
					KVUtils.put(data, "accessToken", accessToken);
					KVUtils.put(data, "refreshToken", refreshToken);
					KVUtils.put(data, "expireTimeMillis",
							expireTimeMillis);

					callbackResult(info, data, listener);
					return;
				}

				if (isNeedRelogin(responseCode)) {

					doRelogin(input, entity, listener);

				} else {

					callbackError(info, new ErrInfo(responseCode), listener);
				}
			}
		});
	}

	/**
	 * The only key returned on success is "code".
	 */
	private void doGetAuthCode(final Bundle input, final TKTEntity entity,
			final OnResultListener listener) {

		// 获取当前账号的uid，tkt和appid，去用户中心服务端获取授权码

		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");

		final String info = "[uid:" + uid + "][appId:"
				+ appId + "]" + "[scope:" + scope + "]";

		wsApi.getAuthCode(uid, tkt, appId, scope,
				new BasicWsApi.OnAuthCodeListener() {

					public void onDone(int responseCode, String authCode) {

						LOG.i(TAG, info + " get auth code callback("
								+ responseCode + ")");

						// 如果授权码已获取，说明授权已经存在，直接返回即可

						if (0 == responseCode) {

							Bundle data = new Bundle();
							KVUtils.put(data, "code", authCode);

							callbackResult(info, data, listener);
							return;
						}

						// 如果是tkt失效的错误，则重新登录

						if (isNeedRelogin(responseCode)) {

							doRelogin(input, entity, listener);

						} else {

							callbackError(info, new ErrInfo(responseCode),
									listener);
						}
					}
				});
	}

	/**
	 * After a successful relogin the whole chain runs again: field checks, authorization check,
	 * then token or code fetch with the fresh ticket.
	 */
	private void doRelogin(Bundle input, final TKTEntity entity,
			final OnResultListener listener) {

		resolver.relogin(context, input,
				new BasicResultHandler("relogin", listener) {
					@Override
					protected void handleResult(Bundle bundle) {

						handleLoginResult4OAuth2("logout",
								input, bundle, listener);
					}
				});
	}

	/**
	 * Membership test on a fixed set, e.g. 1016 returns true; 1016 is also the code reported
	 * locally for an empty tkt.
	 */
	private boolean isNeedRelogin(int responseCode) {
		// 返回这些错误码时需要重新登录，其它返回值直接作为最终错误返回
		return 1042 == responseCode
				|| 1163 == responseCode
				|| 1016 == responseCode
				|| 1035 == responseCode;
	}

	/**
	 * Codes in this set send the flow to doAuthorize4OAuth2 rather than failing.
	 */
	private boolean isAckAuthronize(int responseCode) {
		// 返回这些错误码时需要用户确认授权
		return 2034 == responseCode
				|| 2028 == responseCode
				|| 2014 == responseCode
				|| 2015 == responseCode;
	}

	/**
	 * A null listener is ignored, and exceptions the listener throws are only logged, so they
	 * never propagate back into the chain; info is used only in the log line.
	 */
	private void callbackResult(String info, Bundle data,
			OnResultListener listener) {
		try {

			if (null != listener) {
				listener.onResult(data);
			}

		} catch (Throwable e) {

			LOG.e(TAG, info + " callback result failed(Throwable)", e);
		}
	}

	private void callbackError(String info, ErrInfo error,
			OnResultListener listener) {
		try {

			if (null != listener) {
				listener.onError(error);
			}

		} catch (Throwable e) {

			LOG.e(TAG, info + "[error:" + error
					+ "] callback error failed(Throwable)", e);
		}
	}

	private void callbackCancel(String info, OnResultListener listener) {
		try {

			if (null != listener) {
				listener.onCancel();
			}

		} catch (Throwable e) {

			LOG.e(TAG, info + " callback cancel failed(Throwable)", e);
		}
	}

	/**
	 * Default forwarding of activity outcomes to the listener; the error code and message are
	 * wrapped together in one ErrInfo. doAuthorize4OAuth2 overrides only onResult.
	 */
	private class BasicActivityResponse extends IActivityResponse.Stub {

		private OnResultListener listener = null;

		public BasicActivityResponse(OnResultListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(Bundle bundle) {
			callbackResult("", bundle, listener);

		}

		@Override
		public void onError(int responseCode, String message) {
			callbackError("", new ErrInfo(responseCode, message), listener);

		}

		@Override
		public void onCancel() {
			callbackCancel("", listener);
		}
	}

	/**
	 * The context field here is a log label such as "login", not an Android Context; an exception
	 * thrown from handleResult becomes error 2 for the listener.
	 */
	private class BasicResultHandler implements OnResultListener {

		private OnResultListener listener = null;
		private String context = null;

		public BasicResultHandler(String context, OnResultListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public void onResult(Bundle bundle) {
			try {

				handleResult(bundle);

			} catch (Throwable e) {

				LOG.e(TAG, context + " handle result failed(Throwable)", e);

				callbackError(context, new ErrInfo(2), listener);
			}
		}

		public void onCancel() {

			LOG.i(TAG, context + " on cancel ...");

			callbackCancel(context, listener);
		}

		public void onError(ErrInfo error) {

			LOG.e(TAG, context + " on error(" + error + ") ...");

			callbackError(context, error, listener);
		}

		protected void handleResult(Bundle bundle) {

			LOG.d(TAG, context + " nothing to do on handle result ...");

			callbackResult(context, bundle, listener);
		}

	}

}
