/*
 * Turns a login result JSON into local account and privacy state, then tells the rest of the app
 * that login has ended. initFromLoginResult parses the result and, on errno 0, starts the plugin
 * or prefetch path, runs a second login with the stored account id and token, and returns the
 * re-serialized JSON. On any other result it reports failure to the bulletin. Both login paths end
 * in procUserLoginResult, which applies privacy flags, user fields, nickname conversion and field
 * trimming in that order. A broadcast and a background thread follow every call, whether or not
 * the result parsed.
 */
package com.qihoo.gamecenter.sdk.social.plugin.init;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.task.AccessTokenCallback;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.LaunchConfig;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletin;
import com.qihoo.gamecenter.sdk.support.launch.PrefetchTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialInitializer {
	/**
	 * Receives the login result string: the processed JSON when it parsed, otherwise the raw
	 * string.
	 */
	public interface LoginCallback {
		void onResult(String res);
	}

	// 登录完成回调初始化好友.
	public static String initFromLoginResult(Context context, String res) {
		SocialLog.log("SocialInitializer", "initFromLoginResult Entry! res = ", res);
		// Cache generation starts before the result is examined, so it also runs for failed or
		// unparseable results.
		PhoneMd5MemCache.getInstance().startGenCache(context);
		String finalRes = res;
		boolean loginOk = false;
		try {
			JSONObject json = new JSONObject(res);
			// A missing errno counts as -1, so only an explicit 0 is a success; for example
			// {"errno":1} or {} leaves loginOk false.
			int errno = json.optInt("errno", -1);
			if (0 == errno) {
				loginOk = true;
				initPlugin(context, json);
				// With a null callback, this follow-up login's result is processed only for its
				// side effects. finalRes below is built from this method's own json, not from that
				// login's result.
				loginUserWithDefaults(context, null);
				finalRes = json.toString();
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError("SocialInitializer", "initFromLoginResult error!", e);
		}

		// Covers both a nonzero errno and a JSON parse failure; a success is not reported to the
		// bulletin here.
		if (!loginOk) {
			CompetitionBulletin.getInstance().onLoginFinished(false);
		}
		// 发送广播，通知登录结果
		Intent intent = new Intent("action_login_finish");
		intent.putExtra("packagename", context.getPackageName());
		intent.putExtra("login_success", loginOk);
		context.sendBroadcast(intent);
		SocialLog.log("SocialInitializer", "login finish broadcast sended! ", loginOk);
		runBackgroundInit(context);
		return finalRes;
	}

	/**
	 * Runs the login and, when a callback is given, passes it the result. If parsing succeeded,
	 * the string handed back is the processed JSON with fields removed; otherwise it is the raw
	 * string.
	 */
	public static void loginUser(final Context context, final LoginCallback callback) {
		LoginManager.login(context, new AccessTokenCallback() {
			@Override
			public void onTokenResult(String res, Context context) {
				Logger.debug("SocialInitializer", "user login callback res = ", res);

				try {
					JSONObject json = new JSONObject(res);
					procUserLoginResult(context, json);
					if (callback != null) {
						// procUserLoginResult edited json in place, so it is re-serialized only
						// when a callback will read it.
						res = json.toString();
					}
				} catch (Throwable t) {
					Logger.error("SocialInitializer", "userlogin callback error", t);
				}
				if (callback != null) {
					SocialLog.log("SocialInitializer", "after init res = ", res);
					callback.onResult(res);
				}
			}
		});
	}

	/**
	 * Same flow as loginUser, but logs in with the stored account id and access token.
	 */
	private static void loginUserWithDefaults(final Context context, final LoginCallback callback) {
		LoginManager.login(context, AccountInfo.getAccountId(), AccountInfo.getAccessToken(),
				new AccessTokenCallback() {
					@Override
					public void onTokenResult(String res, Context context) {
						Logger.debug("SocialInitializer", "user login callback res = ", res);

						try {
							JSONObject json = new JSONObject(res);
							procUserLoginResult(context, json);
							if (callback != null) {
								res = json.toString();
							}
						} catch (Throwable t) {
							Logger.error("SocialInitializer", "userlogin callback error", t);
						}
						if (callback != null) {
							SocialLog.log("SocialInitializer", "after init res = ", res);
							callback.onResult(res);
						}
					}
				});
	}

	/**
	 * Each step edits the same json in place. trimLoginResult runs last, after saveUserInfo and
	 * convertNicks have read data. A missing data object throws, skips all four steps, and is only
	 * logged.
	 */
	private static void procUserLoginResult(Context context, JSONObject json) {
		try {
			int ret = json.optInt("errno", -1);
			if (0 == ret) {
				JSONObject data = json.getJSONObject("data");
				parsePrivacy(context, data);
				saveUserInfo(context, data);
				convertNicks(context, json);
				trimLoginResult(json);
			}
		} catch (Throwable t) {
			Logger.error("SocialInitializer", "procUserLoginResult error", t);
		}
	}

	// 解析通讯录隐私同意的result中的数据.
	private static void parsePrivacy(Context context, JSONObject data) {
		// When a sync is pending, the stored settings are synced instead. The server's privacy
		// lists are then ignored and left in data.
		if (PrivacySettings.getInstance().isNeedSync(context)) {
			PrivacySettings.getInstance().syncPrivacy(context);
			return;
		} else if (null == data) {
			return;
		}

		// Both flags are cleared first, so a missing or malformed privacy block leaves them false.
		PrivacySettings.getInstance().setAgreeAccessContacts(context, false);
		PrivacySettings.getInstance().setAgreeAddNickToInvitemsg(context, false);
		// The encoded app signature is compared with each list entry by exact string equality.
		String md5 = DisplayUtil.getSignature(context);
		md5 = PasswordEncoder.encode(md5);
		try {
			JSONObject privacy = data.getJSONObject("privacy");
			JSONArray sdkaccesscontact = privacy
					.getJSONArray("sdkaccesscontact");
			int len = sdkaccesscontact.length();
			for (int i = 0; i < len; i++) {
				String tmd5 = sdkaccesscontact.getString(i);
				if (md5.equals(tmd5)) {
					PrivacySettings.getInstance().setAgreeAccessContacts(context, true);
					break;
				}
			}

			// If sdkinvitefriendname is missing, getJSONArray throws; that flag stays false and
			// the privacy fields below are not removed.
			JSONArray sdkinvitefriendname = privacy
					.getJSONArray("sdkinvitefriendname");
			int len_sdkinvitefriendname = sdkinvitefriendname.length();
			for (int i = 0; i < len_sdkinvitefriendname; i++) {
				String tmd5 = sdkinvitefriendname.getString(i);
				if (md5.equals(tmd5)) {
					PrivacySettings.getInstance().setAgreeAddNickToInvitemsg(context, true);
				}
			}

			// 去掉返回结果中的 privacy 和 lastprivacy.
			FriendsUtils.removeField(data, "privacy");
			FriendsUtils.removeField(data, "lastprivacy");
		} catch (Throwable t) {
			SocialLog.log("SocialInitializer", "parsePrivacy error! ", t);
		}
	}

	// 解析返回结果中用户信息.
	private static void saveUserInfo(Context context, JSONObject data) {
		if (null == data) {
			return;
		}
		try {
			// nick defaults to an empty string. weiboName stays null when accessinfo or user_me is
			// absent, so setUserName may receive null.
			String nick = data.optString("nick", "");
			String weiboName = null;
			JSONObject obj_accessinfo = data
					.optJSONObject("accessinfo");
			if (obj_accessinfo != null) {
				JSONObject obj_userme = obj_accessinfo
						.optJSONObject("user_me");
				if (obj_userme != null) {
					weiboName = obj_userme.optString(
							"name", "");
				}
			}
			AccountInfo.setNick(nick);
			AccountInfo.setUserName(weiboName);
			// getString throws when phone is missing, and the exception is discarded. The nick and
			// user name are already stored by then, but phone is not removed.
			AccountInfo.setPhone(data.getString("phone"));
			FriendsUtils.removeField(data, "phone");
		} catch (Exception e) {
		}
	}

	// 裁减登录结果.
	private static void trimLoginResult(JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			// A missing data, accessinfo or user_me throws and stops the trim at that point;
			// removals already made stay in effect.
			JSONObject data = json.getJSONObject("data");
			FriendsUtils.removeField(data, "weiboexpire");
			FriendsUtils.removeField(data, "weibotoken");
			FriendsUtils.removeField(data, "weiboexpire");
			FriendsUtils.removeField(data, "");

			JSONObject accessinfo = data
					.getJSONObject("accessinfo");
			JSONObject user_me = accessinfo
					.getJSONObject("user_me");

			FriendsUtils.removeField(user_me, "");

			FriendsUtils.removeField(accessinfo, "token_info");
		} catch (Throwable e) {
			SocialLog.logWarnWithError("SocialInitializer", "trim login res erro!", e);
			e.printStackTrace();
		}
	}

	// 转换返回结果中的昵称.
	private static void convertNicks(Context context, JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			// Nicknames are converted on the whole result, then on data.newfriends. optJSONArray
			// yields null when newfriends is absent, and that null is passed on.
			FriendsUtils.convertNickNames(context, json, true, 2L);
			JSONObject data = json.getJSONObject("data");
			JSONArray array = data.optJSONArray("newfriends");
			FriendsUtils.convertNickNames(context, array, 2L);
			FriendsUtils.normalizeFriends(array);
		} catch (Exception e) {
			SocialLog.logWarnWithError("SocialInitializer", "convertNicks error", e);
		}
	}

	/**
	 * Clears stored contacts and checks cached phone data on a new thread, so the caller does not
	 * wait for them.
	 */
	private static void runBackgroundInit(Context context) {
		new Thread() {
			@Override
			public void run() {
				ContactsDbHelper.getInstance(context).clearContacts();
				PhoneMd5MemCache.getInstance().checkClearDbCacheData(context);
				super.run();
			}
		}.start();
	}

	/**
	 * data is not read; LaunchConfig.useNewLaunch alone chooses between the prefetch task and
	 * PluginStarter.
	 */
	private static void initPlugin(Context context, JSONObject data) {
		if (!LaunchConfig.useNewLaunch) {
			PrefetchTask task = new PrefetchTask();
			task.dispatch(context, null, null);
		} else {
			PluginStarter.start(context);
		}
	}
}
