/*
 * Decides once per process whether login goes through the Qiku cloud account service, runs that
 * login inside a host activity, and falls back to the existing 360 login dispatch when it fails.
 * init first computes the enabled flag from an OS build property and a channel list, then creates
 * the account object, user info and a Handler that later code shares. Login requests are copied
 * and re-dispatched through RequestParams with a function code picked by chooseFuncCodes.
 * setupLoginControl installs a control that runs the Qiku login and, on success, fills AccountInfo
 * and UserSession and keeps the token info. checkQikuToken later re-authenticates that stored
 * token and reports the outcome on the Handler's thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.qiku.QikuAccount;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ControlledActivity;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils2;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemPropertyWrap;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class ZalreLorLoginManager {
	// 单例对象
	private static ZalreLorLoginManager instance = new ZalreLorLoginManager();
	private QikuAccount qikuAccount = null;
	private UserInfo userInfo = null;
	private Handler handler = null;

	private boolean enabled = false;
	/**
	 * Set only by a successful Qiku login; while it is null, checkQikuToken reports false at once.
	 */
	private ZalreLorLogin.QikuTokenInfo qikuToken = null;

	// 登录方法号
	private int qikuFuncCode = 0x00000101; // 奇酷登录方法号
	/**
	 * These defaults equal the non-patch pair in chooseFuncCodes, so a start call made before
	 * chooseFuncCodes uses 0x101 for Qiku and 0x10c for 360.
	 */
	private int qihooFuncCode = 0x0000010c; // 360登录方法号

	public static ZalreLorLoginManager getInstance() {
		return instance;
	}

	// 初始化奇酷云账号服务
	public void init(Context ctx) {
		Logger.debug("ZalreLorLoginManager", "init called!");

		// When the flag comes out false, the method returns and qikuAccount, userInfo and handler
		// stay null, so login and token checks depend on init having run with the feature enabled.
		initEnabledState(ctx);

		// new Handler() below binds to the calling thread's Looper, so init must run on a thread
		// that has one; every result that checkQikuToken posts later runs on that thread.
		if (!isEnabled()) {
			Logger.debug("ZalreLorLoginManager", "need not init return!");
			return;
		}

		// 获取奇酷云账号对象
		qikuAccount = QikuAccount.get(ctx, "YOUR_QIKU_APP_ID");
		// 获取用户基本信息
		userInfo = qikuAccount.getUserInfo();

		// 获取用于线程处理的 Handler 对象
		handler = new Handler();

		Logger.debug("ZalreLorLoginManager", "init call e");
	}

	/**
	 * Reads the patch-login flag (default false) and swaps the two codes: true gives Qiku 0x10c
	 * and 360 0x101, false gives 0x101 and 0x10c. A successful Qiku login clears the flag, so the
	 * next call picks the default pair.
	 */
	public void chooseFuncCodes(Context context) {
		boolean usePatchLogin = LocalCache.isPatchLogin(context, false);
		if (usePatchLogin) {
			qikuFuncCode = 0x0000010c;
			qihooFuncCode = 0x101;
		} else {
			qikuFuncCode = 0x101;
			qihooFuncCode = 0x0000010c;
		}

		Logger.debug("ZalreLorLoginManager", "qiku func code: ", qikuFuncCode, " qihoo func code: ", qihooFuncCode);
	}

	// 获取原来360登录调用的方法号
	public int getQihooFuncCode() {
		return qihooFuncCode;
	}

	// 是否是启用奇酷登录
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 启动奇酷登录
	 * 
	 * @param ctx
	 * @param intent
	 * @param cb
	 */
	public void startLoginWithCallback(Context ctx, Intent intent, IDispatcherCallback cb) {
		// The caller's intent is copied so its extras stay unchanged; replacing function_code and
		// call_from selects the Qiku code for this dispatch, and cb is passed through to it.
		Intent loginIntent = new Intent(intent);
		loginIntent.removeExtra("function_code");
		loginIntent.putExtra("function_code", qikuFuncCode);

		// 设置调用来源为登录界面
		loginIntent.removeExtra("call_from");
		loginIntent.putExtra("call_from", "login_ui");

		RequestParams.dispatch(ctx, loginIntent, cb);
	}

	/**
	 * 启动360协议登录
	 * 
	 * @param ctx
	 * @param intent
	 */
	public void startLogin(Context ctx, Intent intent) {
		// Same copy-and-replace as startLoginWithCallback, but with qihooFuncCode and no callback.
		Intent loginIntent = new Intent(intent);
		loginIntent.removeExtra("function_code");
		loginIntent.putExtra("function_code", qihooFuncCode);

		// 设置调用来源为登录界面
		loginIntent.removeExtra("call_from");
		loginIntent.putExtra("call_from", "login_ui");

		RequestParams.dispatch(ctx, loginIntent, null);
	}

	/**
	 * 由页面设置登录过程中的控制器
	 * 
	 * @param activityControl
	 * @param intent
	 */
	public void setupLoginControl(final ControlledActivity activityControl, final Intent intent) {

		// activityControl must be both an Activity and an ActivityControlHost; this cast sits
		// outside the try, so a wrong type throws here. The window feature is requested before
		// setContentView runs in onCreateControl, which Android requires.
		final Activity activity = (Activity) activityControl;
		boolean screen = intent.getBooleanExtra("screen_orientation", true); // 是否竖屏
		RequestParams.setScreenOrientation(screen, activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.debug("ZalreLorLoginManager", "设置横竖屏");

		// An exception while installing the control is only logged, and the network check below
		// still runs.
		try {
			((ActivityControlHost) activityControl).setActivityControl(new BaseActivityControl(activityControl) {
				private ManualLoginProgress loginProgress;

				@Override
				public void onCreateControl(Bundle savedInstanceState) {
					super.onCreateControl(savedInstanceState);
					Logger.debug("ZalreLorLoginManager", "onCreateControl entry!");

					// 背景图有效时加载背景图片
					boolean uiBgInvalid = intent.getBooleanExtra("ui_bg_invalid", false);
					// The background bitmap loads only when ui_bg_invalid is absent or false.
					boolean pathInvalid = !uiBgInvalid;
					if (pathInvalid) {
						String bgPath = intent.getStringExtra("ui_background_pictrue");
						BitmapUtils2.loadBitmap(bgPath);
					}

					// 设置登录进度提示
					loginProgress = new ManualLoginProgress(activity, null);
					activity.setContentView(loginProgress);
					loginProgress.showProgress("正在登录...");

					// The login object gets the account, user info and handler from init. All four
					// callbacks hide the progress view and finish the activity, so each screen
					// serves one attempt.
					final ZalreLorLogin zalreLorLogin = new ZalreLorLogin(qikuAccount, userInfo, handler,
							new ZalreLorLogin.LoginCallback() {

								@Override
								public void onLoginResult(int resultCode, String isContinue, String nextOperate, String qikuToken,
										String qikuOpenId, Bundle userInfoBundle, ZalreLorLogin.QikuTokenInfo info) {

									// Success needs resultCode 0 plus a non-empty nextOperate,
									// token and openId, a user bundle and valid token info. If any
									// of these is missing, the failure branch runs even when
									// resultCode is 0.
									if (0 == resultCode && !TextUtils.isEmpty(nextOperate)
											&& !TextUtils.isEmpty(qikuToken) && !TextUtils.isEmpty(qikuOpenId)
											&& null != userInfoBundle && null != info && info.isValid()) {
										// 设置是否统计
										boolean isStatistic = !intent.getBooleanExtra("is_in_sdk_call", false); // 是否统计
										UserSession.setStatEnabled(isStatistic);
										// 设置AccountInfo的数据
										AccountInfo.setSocialShareDebug(intent.getBooleanExtra("social_share_debug", false));
										AccountInfo.saveLoginInfo((Context) activityControl, nextOperate);
										AccountInfo.setQikuOpenId(qikuOpenId); // 传入qiOpenId
										AccountInfo.setQikuAccessToken(qikuToken); // 传入qiAccessToken
										// 存储Session
										UserSession.setLoggedIn(true);

										String headImgUrl = KVUtils.get(userInfoBundle, "headimage");
										String userName = KVUtils.get(userInfoBundle, "nickname");
										UserSession.setHeadImageUrl(headImgUrl);
										UserSession.setNickName(userName);

										// 设置奇酷Token信息
										ZalreLorLoginManager.this.qikuToken = info;

										// Clearing the patch flag makes chooseFuncCodes pick the
										// default pair next time. The JSON sent to the host
										// carries resultCode as errno, isContinue as errmsg and
										// the token as access_token.
										LocalCache.setPatchLogin(activity, false);
										// 执行结果回调
										((ActivityControlHost) activityControl).execCallback(buildLoginResult(resultCode,
												isContinue, qikuToken));

										// 上报登录成功
										ZalreLorLoginManager.this.reportLoginSuccess();
									} else {
										// This branch does not call execCallback: retryLogin
										// re-dispatches with code 0x102, and no failure event is
										// reported here.
										ToastUtil.show(activity, "登录失败，请稍后再试~");
										// 直接调用原来的360登录
										ZalreLorLoginManager.this.retryLogin(activity, intent);
									}

									loginProgress.hideProgress();
									activity.finish();
								}

								// The host receives errno -1 with an empty access_token before the
								// screen closes and the failure event is logged.
								@Override
								public void onLoginCancel() {
									// 登录取消：回调，关闭界面
									((ActivityControlHost) activityControl).execCallback(buildLoginResult(-1, "登录取消", ""));
									loginProgress.hideProgress();
									activity.finish();

									// 上报取消登录
									ZalreLorLoginManager.this.reportLoginFailed(-1, "登录取消");
								}

								@Override
								public void onLoginError(int errno, String errmsg) {
									// Like the failed-result branch, this shows a toast and
									// re-dispatches with code 0x102, and it also reports a failure
									// event with the service's code and message.
									Logger.debug("ZalreLorLoginManager", "qiku onLoginError: [", errno, "] ", errmsg);
									ToastUtil.show(activity, "[" + errno + "] " + errmsg); // 提示登录失败
									// 直接调用原来的360登录
									ZalreLorLoginManager.this.retryLogin(activity, intent);

									loginProgress.hideProgress();
									activity.finish();

									// 上报登录失败
									ZalreLorLoginManager.this.reportLoginFailed(errno, errmsg);
								}

								@Override
								public void onQihooLoginClick() {
									// 直接调用原来的360登录
									QHStatDo.event("360sdk_login_qiku_360login_click", null);
									// Goes through startLogin, so the current qihooFuncCode is
									// used rather than the fixed 0x102 of retryLogin.
									ZalreLorLoginManager.getInstance().startLogin(activity, intent);

									loginProgress.hideProgress();
									activity.finish();
								}
							});

					// 上报start login
					reportLoginStart();

					// 启动CoolCloudLogin来处理
					zalreLorLogin.login(activity, intent);

				}

				@Override
				public void onBackPressedControl() {
					// 返回键不做处理
				}
			});
		} catch (Exception ex) {
			Logger.error("ZalreLorLoginManager", "set control in run error!", ex);
		}


		Logger.debug("ZalreLorLoginManager", "转移控制权");
		// The network check runs after the control is installed, whether or not installing it
		// succeeded.
		String text = StringRes.getString(StringRes.StringKey.network_not_connected);
		RequestParams.checkNetwork(activity, text, null);
		Logger.debug("ZalreLorLoginManager", "网络检查提示");
	}

	public void checkQikuToken(final Context context, final QikuTokenCallback callback) {
		Logger.debug("ZalreLorLoginManager", "checkQikuToken entry! qikutoken: ", qikuToken);

		// With no token or an invalid one, the callback fires synchronously without any network
		// call. The other outcomes arrive later through handler.post.
		if (null == qikuToken || !qikuToken.isValid()) {
			if (null != callback) {
				callback.onCheckResult(false);
			}
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("authenticateType", "accessToken");
		bundle.putString("accessToken", qikuToken.accessToken);
		bundle.putString("openId", qikuToken.openId);
		// The stored token and openId are authenticated by access token. Each listener result is
		// posted to the handler from init, and results are dropped when callback is null.
		qikuAccount.authenticate(context, bundle, handler, new OnResultListener() {

			@Override
			public void onCancel() {
				Logger.debug("ZalreLorLoginManager", "check qiku token onCancel entry!");

				if (null == callback) {
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCheckError(-1, "验证取消");
					}
				});
			}

			// A null ErrInfo maps to -1 and a default message.
			private int getErrorCode(ErrInfo errInfo) {
				return null != errInfo ? errInfo.getError() : -1;
			}

			private String getErrorMessage(ErrInfo errInfo) {
				return null != errInfo ? errInfo.getMessage() : "校验奇酷token失败";
			}

			@Override
			public void onError(ErrInfo errInfo) {
				Logger.debug("ZalreLorLoginManager", "check qiku token onError entry! ", errInfo);
				if (null != errInfo) {
					Logger.debug("ZalreLorLoginManager", "check qiku token errInfo: [", errInfo.getError(), "] ",
							errInfo.getMessage());
				}

				if (null == callback) {
					return;
				}

				final int errno = getErrorCode(errInfo);
				final String errMsg = getErrorMessage(errInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {

						// Codes 1035 and 1051 become onCheckResult(false), so the caller sees an
						// invalid token rather than a failed check. Any other code, such as -1
						// from a null ErrInfo, goes to onCheckError.
						if (1035 == errno || 1051 == errno) // 令牌无效
						{
							callback.onCheckResult(false);
							return;
						}

						callback.onCheckError(errno, errMsg);
					}
				});
			}

			@Override
			public void onResult(Bundle result) {
				Logger.debug("ZalreLorLoginManager", "check qiku token onResult entry! ", result);

				if (null == callback) {
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Any result bundle counts as a valid token; its contents are not
						// inspected.
						callback.onCheckResult(true);
					}
				});
			}
		});
	}

	private void initEnabledState(Context ctx) {
		Logger.debug("ZalreLorLoginManager", "init enable zalrelor login");

		boolean is360OS = false;
		boolean inChannelCfg = false;

		// 设备开启奇酷服务
		is360OS = isIn360OS();
		if (is360OS) {
			Logger.debug("ZalreLorLoginManager", "in 360OS");
			QHStatDo.event("360sdk_common_qiku_device_init", null);
		}

		// 如果是配置的渠道
		Set<String> channels = ChannelConfig.getChannels(ctx);
		Logger.debug("ZalreLorLoginManager", "channel cfg: ", channels);
		if (null != channels && !channels.isEmpty()) {
			String channelId = DisplayUtil.getChannelId(ctx);
			if (channels.contains(channelId)) {
				Logger.debug("ZalreLorLoginManager", "in channel config");
				inChannelCfg = true;
				QHStatDo.event("360sdk_common_qiku_channel_init", null);
			}
		}

		Logger.debug("ZalreLorLoginManager", "zalrelor login disabled!");

		// Either condition enables the feature. A uiversion containing "360" enables it with no
		// channel list, and otherwise the device's channel id must be in the configured set.
		enabled = is360OS || inChannelCfg;
	}
	
	private boolean isIn360OS() {
		boolean is360OS = false;
		String uiVersion = SystemPropertyWrap.getProperty("ro.build.uiversion");
		// This is a substring test, so "360" anywhere in the property matches, and a missing or
		// empty property gives false.
		if (!TextUtils.isEmpty(uiVersion) && uiVersion.contains("360")) {
			is360OS = true;
		}

		return is360OS;
	}

	/**
	 * For example, (-1, "登录取消", "") yields errno -1, that errmsg, and data.access_token "".
	 */
	private String buildLoginResult(int errno, String errmsg, String accessToken) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("errno", errno);
			jo.put("errmsg", errmsg);
			JSONObject data = new JSONObject();
			data.put("access_token", accessToken);
			jo.put("data", data);
			return jo.toString();
		} catch (Throwable t) {
			t.printStackTrace();
			// If building the JSON throws, a fixed string with errno -1 and an empty access_token
			// is returned instead.
			return "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
		}
	}

	/**
	 * The caller's intent is copied and function_code is forced to 0x102, independent of
	 * chooseFuncCodes, with no callback.
	 */
	private void retryLogin(Context ctx, Intent originalIntent) {
		Logger.debug("ZalreLorLoginManager", "loginRetry Entry!");
		Intent intent = new Intent(originalIntent);
		intent.removeExtra("function_code");
		intent.putExtra("function_code", 0x102);

		RequestParams.dispatch(ctx, intent, null);
	}

	// 上报登录成功
	private void reportLoginSuccess() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("login_account_type", "qiku_account");
		QHStatDo.event("360sdk_login_success", map);
	}

	// 上报登录开始
	private void reportLoginStart() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("login_account_type", "qiku_account");
		QHStatDo.event("360sdk_login_start", map);
	}

	// 上报登录失败
	private void reportLoginFailed(int errorno, String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("login_account_type", "qiku_account");
		// The code is sent as a string, so -1 becomes "-1", and a null or empty message becomes
		// "".
		map.put("login_error_no", "" + errorno);
		if (TextUtils.isEmpty(msg)) {
			msg = "";
		}
		map.put("login_error_msg", msg);
		QHStatDo.event("360sdk_login_failed", map);
	}
}
