/*
 * Routes each SDK function code to the code that runs it, through two entry points: startOutSDK
 * shows a screen in an ActivityControl, and execute runs a job with a callback. Both first send
 * login-range codes to the login plugin. Otherwise they look the code up in createJob or
 * createScreen and give any code found in neither to a new DispatcherPay. A code found here must
 * pass checkLogin, which reads the static UserSession and AccountInfo state, before it runs.
 * wrapLoginCallback puts a login screen ahead of a function: invoke opens ContainerActivity with a
 * registered callback, and isLoginSuccess decides whether the function then runs through dispatch.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher.ActivityRunnable;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher.DispatcherListener;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.launch.LoginLauncher;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.qihoo.gamecenter.sdk.social.plugin.friends.FriendsListTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.InviteFriendBatchTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.InviteFriendTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.InviteFriendsLoader;
import com.qihoo.gamecenter.sdk.social.plugin.friends.RankFriendListTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.RankListTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.RecommendUserTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.UploadGameScore;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.init.SocialInitializer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoRequest;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendContactsAuthView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.contacts.ContactsInviteLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ranklist.RankListLauncher;
import com.qihoo.gamecenter.sdk.support.launch.AntiAddictionQuery;
import com.qihoo.gamecenter.sdk.support.launch.AntiAddictionQueryLauncher;
import com.qihoo.gamecenter.sdk.support.launch.BBSLauncher;
import com.qihoo.gamecenter.sdk.support.launch.CustomerServiceLauncher;
import com.qihoo.gamecenter.sdk.support.launch.SystemMessageLauncher;
import com.qihoo.gamecenter.sdk.support.launch.UserCenterLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShare;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareLayer;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareTask;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.qinjia.QinJiaModule;
import com.qihoo.gamecenter.sdk.suspend.floatguid.FloatGuidWindow;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalControl;

import org.json.JSONObject;

/**
 * Dispatcher for the social plugin, and the first one every function code reaches: Matrix.execute
 * hands it the jobs without a screen, ContainerActivity the screens.
 * <ul>
 * <li>Login codes (0x100...) go to the login plugin: LoginDispatcher for jobs, LoginLauncher for
 * screens.</li>
 * <li>Social codes (0x200...) and the support functions named below are run here.</li>
 * <li>Every other code (pay, the other support screens) goes to the pay plugin's dispatcher.</li>
 * </ul>
 * Social functions need a login, checked as the pay plugin checks it, unless the SDK calls itself
 * ("is_in_sdk_call").
 */
public class SocialDispatcher implements PluginDispatcher {

	/**
	 * Log tag for every TraceLogger call in this class, including the calls in IgnoredResult.
	 */
	private static final String TAG = "SocialDispatcher";

	/**
	 * 启动SDK界面
	 */
	@Override
	public void startOutSDK(ActivityControl activityControl, int functionCode, Intent intent) {
		TraceLogger.debug("SocialModule.", TAG, "startOutSDK functionCode=", functionCode);
		// Login codes are tested before the local tables, so they never reach the resource or
		// login checks below.
		if (isLoginCode(functionCode)) {
			new LoginLauncher().run(activityControl, intent);
			return;
		}
		// A null screen means the code has no screen here, so it passes unchanged to the pay
		// plugin before any social-specific check.
		ActivityRunnable screen = createScreen(functionCode);
		if (screen == null) {
			getPayDispatcher().startOutSDK(activityControl, functionCode, intent);
			return;
		}

		// The cast assumes the control is also an Activity, and the later ActivityControlHost cast
		// assumes the same for that interface; either cast throws ClassCastException otherwise.
		Activity activity = (Activity) activityControl;
		// 检查资源
		if (!AssetResourceChecker.verifyResources(activity)) {
			activity.finish();
			return;
		}
		// The login error goes back through the host's execCallback before the activity closes, so
		// the caller gets an error result instead of a bare close.
		String error = checkLogin(functionCode, intent);
		if (error != null) {
			((ActivityControlHost) activityControl).execCallback(error);
			activity.finish();
			return;
		}
		// DisplayUtil is set up only after both checks pass and before the screen runs.
		DisplayUtil.init(activity);
		// Opening the customer-service screen clears its new-message flag in SystemMessageManager.
		if (functionCode == ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE) {
			SystemMessageManager.getInstance(activity).setNewCustomerService(false);
		}
		screen.run(activityControl, intent);
	}

	/**
	 * 执行无界面的功能; a code with a screen but no job opens the screen (see invoke).
	 */
	@Override
	public void execute(Context currentContext, int functionCode, Intent myIntent,
			IDispatcherCallback dispatcherCallback) {
		TraceLogger.debug("SocialModule.", TAG, "execute functionCode=", functionCode);
		if (isLoginCode(functionCode)) {
			new LoginDispatcher().execute(currentContext, functionCode, myIntent, dispatcherCallback);
			return;
		}
		// The job table is tried first. A code that has both a job and a screen (batch invite,
		// Sina Weibo share, anti-addiction query) therefore always runs as a job from execute.
		DispatcherListener job = createJob(currentContext, functionCode, myIntent);
		if (job == null) {
			// Only an Activity context can open a screen, because invoke starts ContainerActivity
			// from it. A code with a screen but a non-Activity context falls through to the pay
			// dispatcher, as does any code this class does not know.
			if (currentContext instanceof Activity && createScreen(functionCode) != null) {
				invoke((Activity) currentContext, functionCode, myIntent, dispatcherCallback);
			} else {
				getPayDispatcher().execute(currentContext, functionCode, myIntent, dispatcherCallback);
			}
			return;
		}
		String error = checkLogin(functionCode, myIntent);
		if (error != null) {
			// With no callback, the login error is dropped and the job does not run.
			if (dispatcherCallback != null) {
				dispatcherCallback.onFinished(error);
			}
			return;
		}
		job.dispatch(currentContext, myIntent, dispatcherCallback);
	}

	/**
	 * The same as execute, for the social screens.
	 */
	public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		// A null callback becomes an IgnoredResult, so jobs reached through this method always get
		// a non-null callback.
		execute(context, functionCode, intent, callback == null ? new IgnoredResult() : callback);
	}

	/**
	 * Runs the function for a user who may not be logged in yet: without a session the login
	 * screen opens first, and the function runs once the login succeeds. A failed or cancelled
	 * login goes to the callback as the login's result.
	 */
	public void wrapLoginCallback(final Activity activity, final int functionCode, final Intent intent,
			final IDispatcherCallback callback) {
		// A non-empty access token counts as a live session, so the function runs at once with no
		// login screen.
		if (!TextUtils.isEmpty(UserSession.getAccessToken())) {
			dispatch(activity, functionCode, intent, callback);
			return;
		}
		// The login intent is built fresh. It copies only screen_orientation from the caller's
		// intent (default true) and is marked is_in_sdk_call.
		Intent loginIntent = new Intent();
		loginIntent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_LOGIN);
		loginIntent.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
		loginIntent.putExtra("is_in_sdk_call", true);
		// invoke is used instead of execute, because execute would send the login code to
		// LoginDispatcher as a job rather than open the login screen.
		invoke(activity, ProtocolConfigs.FUNC_CODE_LOGIN, loginIntent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				// After a successful login the original intent and callback are reused, so the
				// caller gets the function's result, not the login's. On failure the login's
				// result string is passed through unchanged.
				if (isLoginSuccess(data)) {
					dispatch(activity, functionCode, intent, callback);
				} else if (callback != null) {
					callback.onFinished(data);
				}
			}
		});
	}

	/**
	 * Opens the function's screen in ContainerActivity; its result goes to the callback.
	 */
	private void invoke(Activity activity, int functionCode, Intent intent, IDispatcherCallback callback) {
		// The caller's intent is copied so the extras added here do not change it.
		Intent screenIntent = new Intent(intent);
		screenIntent.putExtra("function_code", functionCode);
		screenIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// The intent carries only the id that CallbackRegistry returns, not the callback object
		// itself.
		screenIntent.putExtra("callback_id", CallbackRegistry.register(callback));
		// startActivity returns at once; the result reaches the callback later, when the screen
		// reports it.
		activity.startActivity(screenIntent);
	}

	/**
	 * A login result succeeds with errno (or error_code) 0 and an access token in its data.
	 */
	private static boolean isLoginSuccess(String data) {
		if (TextUtils.isEmpty(data)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(data);
			// errno wins whenever it is present; error_code is read only without it, and with
			// neither the code is -1. Example: {"errno":0,"data":{"access_token":"t"}} gives true,
			// while {"error_code":0,"data":{}} gives false because the token is empty.
			int code = json.has("errno") ? json.optInt("errno", -1) : json.optInt("error_code", -1);
			JSONObject payload = json.optJSONObject("data");
			return code == 0 && payload != null && !TextUtils.isEmpty(payload.optString("access_token"));
		} catch (Exception e) {
			TraceLogger.error("SocialModule.", TAG, "login result: ", e);
		}
		return false;
	}

	private static boolean isLoginCode(int functionCode) {
		// The mask clears the low 8 bits before comparing. For example, 0x105 & 0xFFFFFF00 is
		// 0x100, so every code from 0x100 to 0x1FF matches a mask of 0x100.
		return (functionCode & 0xFFFFFF00) == ProtocolConfigs.FUNC_CODE_MASK_LOGIN;
	}

	private static boolean isSocialCode(int functionCode) {
		return (functionCode & 0xFFFFFF00) == ProtocolConfigs.FUNC_CODE_MASK_SOCIAL;
	}

	/**
	 * @return the error result for a social function called without a login, null when it may run
	 */
	private static String checkLogin(int functionCode, Intent intent) {
		// Codes outside the social range are never blocked here, whether they are login, pay or
		// support codes.
		if (!isSocialCode(functionCode)) {
			return null;
		}
		// Any one of three bypasses allows the call: an SDK-internal call, a function that
		// DisplayUtil marks login-free, or AccountInfo asking to skip the check.
		if ((null != intent && intent.getBooleanExtra("is_in_sdk_call", false))
				|| DisplayUtil.isLoginFree(functionCode) || AccountInfo.shouldSkipLoginCheck()) {
			return null;
		}
		// The auto-login flag is tested before the QT. A caller who never called login gets the
		// first message even when no QT exists either.
		if (!UserSession.isAutoLogin()) {
			return String.format(ResultCodes.ERROR_FORMAT, "尚未调用登录接口");
		}
		if (TextUtils.isEmpty(AccountInfo.getQt())) {
			return String.format(ResultCodes.ERROR_FORMAT, "SDK无登录状态QT");
		}
		return null;
	}

	/**
	 * @return the job of the function code, null for a code without one here
	 */
	private static DispatcherListener createJob(Context context, int functionCode, Intent intent) {
		// Each call builds a new job object; nothing is cached between calls.
		switch (functionCode) {
		case ProtocolConfigs.FUNC_CODE_ADD_FRIENDS:
			return new InviteFriendTask(context);
		case ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS:
			return new FriendsListTask(context);
		case ProtocolConfigs.FUNC_CODE_GET_USER_INFO:
			// A null intent gives null qid and from here instead of throwing at this line.
			return new UserInfoRequest(intent == null ? null : intent.getStringExtra("qid"),
					intent == null ? null : intent.getStringExtra("from"));
		case ProtocolConfigs.FUNC_CODE_UPLOAD_SCORE:
			return new UploadGameScore(context);
		case ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH:
			return new InviteFriendBatchTask(context);
		// Both contact codes map to the same loader type.
		case ProtocolConfigs.FUNC_CODE_GET_CONTACT_CONTENT:
		case ProtocolConfigs.FUNC_CODE_GET_CONTACTS_FRIEND:
			return new InviteFriendsLoader(context);
		case ProtocolConfigs.FUNC_CODE_SINAWEIBO_SHARE:
			return new SinaWeiboShare(context);
		case ProtocolConfigs.FUNC_CODE_GET_RANK:
			return new RankListTask(context);
		case ProtocolConfigs.FUNC_CODE_GET_RANK_FRIENDS:
			return new RankFriendListTask(context);
		case ProtocolConfigs.FUNC_CODE_GET_RECOMMEND_INVITABLELIST:
			return new RecommendUserTask(context);
		case ProtocolConfigs.FUNC_CODE_ANTI_ADDICTION_QUERY:
			// The anti-addiction query gets the application context, not the caller's context.
			return new AntiAddictionQuery(context.getApplicationContext());
		case ProtocolConfigs.FUNC_CODE_HANDEL_WEIXIN_CALLBACK:
			return new ShareTask();
		// callback::onFinished adapts the dispatcher callback to what loginUser takes; a null
		// callback is passed as null.
		case ProtocolConfigs.FUNC_CODE_GET_SOCIAL_INIT_INFO:
			// the user login that follows the account login, with its privacy settings
			return (c, i, callback) -> SocialInitializer.loginUser(c, callback == null ? null : callback::onFinished);
		case ProtocolConfigs.FUNC_CODE_PROMPT_DLG:
			// For DlgType.OK the cancel-button text is passed as null. Any other type value,
			// including a missing one, passes the intent's cancel text.
			return (c, i, callback) -> FriendsUtils.showDialog(c, i, i.getStringExtra(ProtocolKeys.PROMPT_DLG_TITLE),
					i.getStringExtra(ProtocolKeys.PROMPT_DLG_TEXT), i.getStringExtra(ProtocolKeys.PROMPT_DLG_OKBTN_TXT),
					ProtocolKeys.DlgType.OK.equals(i.getStringExtra(ProtocolKeys.PROMPT_DLG_TYPE)) ? null
							: i.getStringExtra(ProtocolKeys.PROMPT_DLG_CANCELBTN_TXT), callback);
		default:
			return null;
		}
	}

	/**
	 * @return the screen of the function code, null for a code without one here
	 */
	private static ActivityRunnable createScreen(int functionCode) {
		// A new runnable is built on each call. execute also calls this method only to test
		// whether the result is null.
		switch (functionCode) {
		case ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH:
			return new ContactsInviteLauncher();
		case ProtocolConfigs.FUNC_CODE_SINAWEIBO_SHARE:
			return new SinaWeiboShareLauncher();
		case ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BY_SDK:
			return new InviteFriendLauncher();
		case ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK:
			return new RankListLauncher();
		case ProtocolConfigs.FUNC_CODE_BBS:
			return new BBSLauncher();
		case ProtocolConfigs.FUNC_CODE_ANTI_ADDICTION_QUERY:
			return new AntiAddictionQueryLauncher();
		case ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE:
			return new CustomerServiceLauncher();
		case ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST:
			return new SystemMessageLauncher();
		case ProtocolConfigs.FUNC_CODE_SHARE:
			return new ShareLayer();
		case ProtocolConfigs.FUNC_CODE_COMPETITION_BULLETIN:
			return new BulletinLayer();
		case ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL:
			return new BulletinDetailLayer();
		// All six user-center codes share one launcher type.
		case ProtocolConfigs.FUNC_CODE_GOLD_STORE:
		case ProtocolConfigs.FUNC_CODE_CONFIRM_ADDRESS:
		case ProtocolConfigs.FUNC_CODE_CONFIRM_OK:
		case ProtocolConfigs.FUNC_CODE_EXCHANGE_LOG:
		case ProtocolConfigs.FUNC_CODE_GIFT_DETAIL:
		case ProtocolConfigs.FUNC_CODE_GOLDEARN_TASK_LIST:
			return new UserCenterLauncher();
		case ProtocolConfigs.FUNC_CODE_PERSONAL_CENTER_ACTIVITY:
			// Instead of setting a content view, this swaps the host's ActivityControl for a
			// PersonalControl wrapping the same control.
			return new ActivityRunnable() {
				@Override
				public void run(ActivityControl control, Intent intent) {
					((ActivityControlHost) control).setActivityControl(new PersonalControl(control));
				}
			};
		case ProtocolConfigs.FUNC_CODE_FLOAT_GUID_ACTIVITY:
			return new ActivityRunnable() {
				@Override
				public void run(ActivityControl control, Intent intent) {
					// init runs before the window becomes the content view.
					FloatGuidWindow guide = new FloatGuidWindow((Activity) control, intent);
					guide.init();
					((Activity) control).setContentView(guide);
				}
			};
		case ProtocolConfigs.FUNC_CODE_SDK_QINJIA:
			return new QinJiaModule();
		case ProtocolConfigs.FUNC_CODE_INVITE_SETTING:
			// the invite setting: may the SDK read the contacts to find friends (kept by the server)
			return new ActivityRunnable() {
				@Override
				public void run(final ActivityControl control, Intent intent) {
					InviteFriendContactsAuthView setting = new InviteFriendContactsAuthView((Activity) control);
					// The callback reports {"errno":0} to the host before finishing the activity,
					// so the result is sent while the activity is still open.
					setting.setCallback(() -> {
						((ActivityControlHost) control).execCallback("{\"errno\":0}");
						((Activity) control).finish();
					});
					((Activity) control).setContentView(setting);
				}
			};
		default:
			return null;
		}
	}

	/**
	 * The pay plugin's dispatcher, for the codes not run here.
	 */
	private static Dispatcher getPayDispatcher() {
		// Each call returns a new DispatcherPay.
		return new DispatcherPay();
	}

	/**
	 * For a job whose caller wants no result.
	 */
	private static class IgnoredResult implements IDispatcherCallback {
		@Override
		public void onFinished(String data) {
			// The result is only logged.
			TraceLogger.debug("SocialModule.", TAG, "result not used: ", data);
		}
	}
}
