package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享渠道信息：服务器为本游戏配置的分享方式、分享菜单标题和微信AppId
 *
 * <p>share() loads the configuration after login and keeps its "data" object in preferences,
 * {"appid":"","channels":{"weixin_timeline":1,"weixin_friends":1,"sina_weibo":1,"sms":1,
 * "clipboard":1},"titles":{"default":"","<slot>":""}}. Until a configuration is loaded, every
 * channel counts as enabled and there is no title or AppId.</p>
 */
public class ChannelInfo {

	private static final String PREF_NAME = "share_channel_info";
	private static final String PREF_KEY_DATA = "channel_data";

	/**
	 * 在后台获取分享渠道信息并保存；失败时保留上次的信息
	 */
	public void share(Context context) {
		if (null == context) {
			return;
		}
		// The background thread holds only the application context, not the caller's activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = requestChannelInfo(appContext);
				// A failed request writes nothing, so the last stored configuration stays in use.
				if (null != data) {
					appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
							.putString(PREF_KEY_DATA, data).commit();
				}
			}
		}).start();
	}

	/**
	 * @return the "data" object as text, or null when the request failed
	 */
	private String requestChannelInfo(Context context) {
		String baseUrl = "http://api.gamebox.example/10/share/channel?";

		List<RequestParams.RequestParam> urlParams = new ArrayList<RequestParams.RequestParam>();
		urlParams.add(new RequestParams.RequestParam("appid", DisplayUtil.getAppId(context)));
		urlParams.add(new RequestParams.RequestParam("nonce", RequestParams.getNonce()));

		List<RequestParams.RequestParam> bodyParams = new ArrayList<RequestParams.RequestParam>();
		bodyParams.add(new RequestParams.RequestParam("access_token", AccountInfo.getAccessToken()));
		bodyParams.add(new RequestParams.RequestParam("sdkver", RequestParams.getSdkVersion()));

		String desKey = RequestParams.getDesKey();
		String url = RequestParams.buildUrl(baseUrl, urlParams, bodyParams, bodyParams, desKey);
		SupportLogger.info("ChannelInfo", "url = ", url);
		String ret = HttpServerAgent.fetchResult(context, url, desKey);
		if (null == ret) {
			return null;
		}
		ret = RequestParams.decrypt(ret, desKey);
		SupportLogger.info("ChannelInfo", "ret = ", ret);
		try {
			JSONObject json = new JSONObject(ret);
			// A missing "errno" reads as -1 and counts as failure, as does an answer without a
			// "data" object.
			if (0 == json.optInt("errno", -1)) {
				JSONObject data = json.optJSONObject("data");
				if (null != data) {
					return data.toString();
				}
			}
		} catch (Throwable e) {
			SupportLogger.error("ChannelInfo", "parse channel info error!", e);
		}
		return null;
	}

	/**
	 * Returns null for no stored data or data that no longer parses. Callers treat null as "no
	 * configuration".
	 */
	private static JSONObject loadData(Context context) {
		if (null == context) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String data = sp.getString(PREF_KEY_DATA, null);
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (Throwable e) {
			SupportLogger.error("ChannelInfo", "load channel info error!", e);
		}
		return null;
	}

	private static boolean isChannelEnabled(Context context, String channel) {
		JSONObject data = loadData(context);
		if (null == data) {
			// With no configuration every channel counts as enabled.
			return true;
		}
		JSONObject channels = data.optJSONObject("channels");
		// A channel the server did not list also counts as enabled.
		if (null == channels || !channels.has(channel)) {
			return true;
		}
		// Only 1 enables a listed channel; 0 or any other number disables it. A value that is not
		// a number falls back to 1.
		return 1 == channels.optInt(channel, 1);
	}

	/**
	 * @return the Weixin AppId the server configured, or null
	 */
	public static String getAppId(Context context) {
		JSONObject data = loadData(context);
		if (null == data) {
			return null;
		}
		// An empty "appid" is reported as null, the same as a missing one.
		String appId = data.optString("appid", "");
		return TextUtils.isEmpty(appId) ? null : appId;
	}

	/**
	 * @param slot the share slot; null asks for the default title
	 * @return the menu title for the slot, or null
	 */
	public static String getTitle(Context context, String slot) {
		JSONObject data = loadData(context);
		if (null == data) {
			return null;
		}
		JSONObject titles = data.optJSONObject("titles");
		if (null == titles) {
			return null;
		}
		// A null or empty slot asks for "default". A named slot without a title gives null; it
		// does not fall back to the default title.
		String title = titles.optString(TextUtils.isEmpty(slot) ? "default" : slot, "");
		return TextUtils.isEmpty(title) ? null : title;
	}

	public static boolean isTimelineEnabled(Context context) {
		return isChannelEnabled(context, "weixin_timeline");
	}

	public static boolean isFriendsEnabled(Context context) {
		return isChannelEnabled(context, "weixin_friends");
	}

	public static boolean isWeiboEnabled(Context context) {
		return isChannelEnabled(context, "sina_weibo");
	}

	public static boolean isSmsEnabled(Context context) {
		return isChannelEnabled(context, "sms");
	}

	public static boolean isClipboardEnabled(Context context) {
		return isChannelEnabled(context, "clipboard");
	}
}
