/*
 * Runs a chained login: QikuAccount.login with parameters from buildLoginParams, then
 * handleLoginResult reads the tokens and requests basic user info, then fetchQtToken calls
 * QtTokenClient, then fetchAccessToken stores values in AccountInfo and parses the app access
 * token from an AccessTokenRequest response. Each step starts only when the previous one succeeds;
 * a failure, a cancel or error 10001 ends the chain with a listener notification. The handler and
 * listener passed to the constructor are shared by all notify methods, which post the listener
 * call to that handler's thread. Each SDK callback object carries a flag so that only its first
 * callback acts.
 */
package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.qiku.QikuAccount;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenFetcher;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenRequest;

import org.json.JSONObject;

public class ZalreLorLogin {
	private static final String TAG = ZalreLorLogin.class.getSimpleName();
	private Handler handler = null;
	/**
	 * May be null; every notify method then returns without posting anything.
	 */
	private LoginCallback listener = null;

	private QikuAccount qikuAccount = null;
	private UserInfo userInfo = null;

	public ZalreLorLogin(QikuAccount account, UserInfo uInfo, 
			Handler h, LoginCallback lsn) {
		qikuAccount = account;
		userInfo = uInfo;
		handler = h;
		listener = lsn;
	}

	// 日志中只标明是否有值，不输出令牌内容
	private static String mask(String secret) {
		return TextUtils.isEmpty(secret) ? "" : "***";
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one; otherwise construction throws, and like any synchronous setup error it is reported as
	 * failure -9.
	 */
	public void login(final Activity activity, Intent localIntent) {
		try {
			Bundle param = buildLoginParams(activity, localIntent);
			qikuAccount.login(activity, param,
					new Handler(),
					new OnResultListener() {
				// Shared by onResult, onError and onCancel of this listener, so only the first of
				// them acts and any later call only logs and returns.
				boolean gotoffical = false;

				@Override
				public void onResult(Bundle resultBundle) {			

					Logger.debug(TAG, "onResult entry! ",gotoffical);
					if(gotoffical){
						Logger.debug(TAG, "callback executed, return!");
						return;
					}

					gotoffical = true;

					handleLoginResult(activity, resultBundle);
				}

				@Override
				public void onError(ErrInfo errInfo) {
					Logger.debug(TAG, "onError entry! ",gotoffical);
					if(gotoffical){
						Logger.debug(TAG, "callback executed, return!");
						return;
					}

					gotoffical = true;

					if(errInfo != null){
						Logger.debug(TAG, "zalrelor login error: [",
								errInfo.getError(),
								"] ",
								errInfo.getMessage());

						// Error code 10001 is routed to onQikuLoginClick instead of a failure;
						// every other code is passed to the listener with its message.
						if(10001 == errInfo.getError()){
							notifyQikuLoginClick();
						}else{
							notifyLoginFailure(errInfo.getError(), 
									errInfo.getMessage());
						}
					}else{
						notifyLoginFailure(-9, 
								"zalrelor login error!");
					}
				}

				@Override
				public void onCancel() {
					Logger.debug(TAG, "onCancel entry! ", gotoffical);
					if(gotoffical){
						Logger.debug(TAG, "callback executed, return!");
						return;
					}

					gotoffical = true;

					Logger.debug(TAG, "zalrelor login onCancel!");
					notifyLoginCancel();
				}
			});
		} catch (Throwable ex) {
			ex.printStackTrace();
			notifyLoginFailure(-9, 
					"call cool cloud login failed!");
		}
	}


	private void handleLoginResult(final Context context, final Bundle resultBundle) {
		Logger.debug(TAG, "onZalreLorLoginResult: ", resultBundle != null ? resultBundle.keySet() : null);
		try {
			// Cleared before any new value is read, so values from an earlier login do not remain
			// if this attempt fails before fetchAccessToken sets them again.
			AccountInfo.clear();

			final QikuTokenInfo qikuTokenInfo = new QikuTokenInfo();
			qikuTokenInfo.openId = KVUtils.get(resultBundle, "openId");
			// expireTimeMillis defaults to 0 when the key is absent.
			qikuTokenInfo.expireTimeMillis = KVUtils.getLong(resultBundle, "expireTimeMillis", 0L);
			qikuTokenInfo.accessToken =  KVUtils.get(resultBundle, "accessToken");
			qikuTokenInfo.refreshToken =  KVUtils.get(resultBundle, "refreshToken");

			final String tuid =  KVUtils.get(resultBundle, "tuid");
			final String taccessToken =  KVUtils.get(resultBundle, "taccesstoken");

			// tuid and taccesstoken are both required later by QtTokenClient.requestQt; if either
			// is empty the chain stops here with -9 before user info is requested, while openId
			// and accessToken are not checked.
			if(TextUtils.isEmpty(taccessToken) || TextUtils.isEmpty(tuid)){
				notifyLoginFailure(-9, 
						"get qihoo token qid failed!");
				return;
			}

			// 登陆成功，酷云获取个人信息
			final Bundle requestBundle = new Bundle();
			KVUtils.put(requestBundle, "appId", "");
			KVUtils.put(requestBundle, "openId", qikuTokenInfo.openId);
			KVUtils.put(requestBundle, "accessToken", qikuTokenInfo.accessToken);

			// The user info result bundle is not inspected; it is passed unchanged through
			// fetchQtToken and fetchAccessToken and reaches the listener as userInfo.
			userInfo.getBasicUserInfo(requestBundle,
					new UserInfo.OnUserInfoListener() {
				boolean dotask = false;

				@Override
				public void onResult(final Bundle userResultBundle) {
					Logger.debug(TAG, "get userinfo onResult entry! ", dotask);
					if(dotask){
						Logger.debug(TAG, "get userinfo callbakc executed, return!");
						return;
					}

					dotask = true;

					fetchQtToken(context,
							taccessToken,
							tuid,
							userResultBundle, qikuTokenInfo);
				}

				@Override
				public void onError(ErrInfo errInfo){
					Logger.debug(TAG, "get userinfo onError entry! ", dotask);

					if(dotask){
						Logger.debug(TAG, "get userinfo callbakc executed, return!");
						return;
					}

					dotask = true;

					Logger.debug(TAG, "get qiku user info error: ", errInfo);
					if(errInfo != null){
						Logger.debug(TAG, "get qiku user info error: [",
								errInfo.getError(),
								"] ",
								errInfo.getMessage());
						notifyLoginFailure(errInfo.getError(), 
								errInfo.getMessage());
					}else{
						notifyLoginFailure(-9, 
								"get qiku user info error");
					}
				}
			});
		} catch (Throwable ex) {
			ex.printStackTrace();
			notifyLoginFailure(-9, 
					"call zalrelor get qihoo token failed!");
		}

	}

	/**
	 * tuid is passed on as the qid used by fetchAccessToken, and res.accessToken becomes the
	 * qtAccessToken stored in AccountInfo and given to the listener.
	 */
	private void fetchQtToken(final Context context,
			String accesstoken, final String tuid, final Bundle userResultBundle, final QikuTokenInfo tokenInfo) {
		// 获取 qt，然后再请求应用 token
		QtTokenClient.requestQt(context, accesstoken, tuid, new QtTokenClient.QtTokenCallback() {
			@Override
			public void onResult(QtTokenClient.QtTokenResult res) {
				// On failure the error code from QtTokenClient is forwarded, and its message is
				// prefixed with "get qt error ".
				if (!res.isSuccess()) {
					final String errmsg = "get qt error " + res.errorMessage;
					notifyLoginFailure(res.errorCode, errmsg);
				}else{
					fetchAccessToken(context,
							tuid,
							res.accessToken,
							userResultBundle,
							res,
							tokenInfo);
				}
			}
		});
	}
	private Bundle buildLoginParams(Context context, Intent localIntent){
		Logger.debug(TAG, "convertLoginParams : ", localIntent);
		// A missing function_code reads as 0, so it takes the "system" branch below; only 258
		// selects "new".
		int type = localIntent.getIntExtra("function_code", 0); 
		boolean isTransparent = localIntent.getBooleanExtra("screen_orientation", true);

		Bundle bundle = new Bundle();
		// The screen_orientation extra defaults to true, so a missing extra gives
		// screenOrientation 0 and an explicit false gives 1.
		bundle.putInt("screenOrientation", isTransparent ? 0 : 1);
		if (258 == type) {
			bundle.putString("loginType", "new");
		} else {
			bundle.putString("loginType", "system");
		}

		bundle.putString("from", "");
		bundle.putString("responseType", "");
		bundle.putBoolean("", false);
		bundle.putString("scope", "get_basic_userinfo");

		Logger.debug(TAG, "convertLoginParams ret: ", bundle);
		return bundle;
	}


	/**
	 * Carries the token fields read from the login result to the listener; isValid requires
	 * non-empty openId and accessToken, and toString masks both tokens so that logging it, as
	 * notifyLoginSuccess does, hides their values.
	 */
	static public class QikuTokenInfo{
		public String openId;
		public long expireTimeMillis;
		public String accessToken;
		public String refreshToken;

		public boolean isValid(){
			if(TextUtils.isEmpty(openId)) return false;
			if(TextUtils.isEmpty(accessToken)) return false;		
			return true;
		}	

		@Override
		public String toString(){
			StringBuilder sbd = new StringBuilder();

			sbd.append("openid = ").append(openId).append(" ");
			sbd.append("accesstoken = ").append(mask(accessToken)).append(" ");
			sbd.append("refreshtoken = ").append(mask(refreshToken)).append(" ");
			sbd.append("expire = ").append(expireTimeMillis).append(" ");

			return sbd.toString();
		}
	}

	private void notifyLoginCancel(){
		Logger.debug(TAG, "notifyZalreLorLoginCancel entry!");

		if(null == listener) return;

		handler.post(new Runnable() {
			public void run() {
				listener.onLoginCancel();
			}
		});
	}

	private void notifyLoginSuccess(final int errno, final String errMsg, final String qid, 
			final String accessToken, final String qtAccessToken,
			final Bundle userInfo,
			final QikuTokenInfo qikuTokenInfo){

		Logger.debug(TAG, "notifyZalreLorLogin,", " errno: ", errno, " errMsg: ", errMsg, ""
				, qid, " token: ", mask(accessToken), "", userInfo, "qikuTokenInfo: ", qikuTokenInfo);
		if(null == listener) return;

		handler.post(new Runnable() {
			public void run() {
				listener.onLoginSuccess(errno, errMsg, qid, accessToken, qtAccessToken, 
							userInfo, qikuTokenInfo);
			}
		});
	}

	private void notifyLoginFailure(final int errno, final String errMsg){
		if(null == listener) return;

		handler.post(new Runnable() {
			public void run() {
				listener.onLoginFailure(errno, errMsg);
			}
		});
	}

	/**
	 * The outcome of a ZalreLor login. A listener may implement the success, failure and
	 * "360 login" click under their other names (onLoginResult, onLoginError, onQihooLoginClick).
	 */
	public interface LoginCallback {
		/**
		 * Each default forwards to its alternative name, so an implementer may override either;
		 * overriding neither leaves that event ignored, while onLoginCancel has no default and
		 * must be implemented.
		 */
		default void onLoginSuccess(final int errno, final String errMsg, final String qid, 
				final String accessToken, final String qtAccessToken, 
				final Bundle userInfo,
				final QikuTokenInfo qikuTokenInfo) {
			onLoginResult(errno, errMsg, qid, accessToken, qtAccessToken, userInfo, qikuTokenInfo);
		}
		default void onLoginFailure(int ret, String message) {
			onLoginError(ret, message);
		}
		void onLoginCancel();
		default void onQikuLoginClick() {
			onQihooLoginClick();
		}
		default void onLoginResult(int errno, String errMsg, String qid, String accessToken,
				String qtAccessToken, Bundle userInfo, QikuTokenInfo qikuTokenInfo) {
		}
		default void onLoginError(int ret, String message) {
		}
		default void onQihooLoginClick() {
		}
	}

	/**
	 * AccountInfo receives the qt token, qid and the result's t and q values before the request is
	 * issued.
	 */
	private void fetchAccessToken(Context context,
			final String qid,
			final String access,
			final Bundle userInfo,
			final QtTokenClient.QtTokenResult result,
			final QikuTokenInfo qikuTokenInfo) {
		Logger.debug(TAG, "", mask(access), "", qid);
		AccountInfo.setQtAccessToken(access);
		AccountInfo.setQid(context, qid);
		AccountInfo.setT(result.t);
		AccountInfo.setQ(result.q);
		AccessTokenFetcher tokenFetcher = new AccessTokenRequest(context, null, null);
				tokenFetcher.request(new  AccessTokenCallback(){
					@Override
					public void onResult(String response, Context context){
						Logger.debug(TAG, "get accesstoken callback: ", mask(response));
						String token = "";

						try{
							if(!TextUtils.isEmpty(response)){
								// The response must be a JSON object whose "content" object holds
								// "access_token"; a response without "content" throws and is
								// caught, and a missing access_token leaves the token empty, so
								// both end as failure -9.
								JSONObject object = new JSONObject(response);
								JSONObject content = object.getJSONObject("content");
								token = content.optString("access_token", "");
							}

							if(!TextUtils.isEmpty(token)){
								// For a response {"content":{"access_token":"abc"}}, the listener
								// gets errno 0, an empty message, "abc" as accessToken and the qt
								// token as qtAccessToken.
								notifyLoginSuccess(0, "", qid, token, access, userInfo, qikuTokenInfo);
								return;

							}
						}catch(Throwable ex){
							ex.printStackTrace();
						}

						// Reached for an empty response, an empty token or any parse exception.
						notifyLoginFailure(-9, "get app accesstoken error!");
					}
				});
	}

	/**
	 * Called only from the 10001 branch of the login onError callback.
	 */
	private void notifyQikuLoginClick(){
		Logger.debug(TAG, "on360LoginClickInQikuUI entry!");
		if(null == listener) return;

		handler.post(new Runnable() {
			public void run() {
				listener.onQikuLoginClick();
			}
		});
	}
}
