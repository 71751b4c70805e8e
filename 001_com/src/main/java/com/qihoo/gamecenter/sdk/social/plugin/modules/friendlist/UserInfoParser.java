package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answers of the profile and rank requests.
 */
public class UserInfoParser {
	private static final String TAG = "Plugin.UserInfoParser";

	/**
	 * The profile in {"errno":0,"data":{"gender","area","age","constellation","signature",
	 * "relation","recentgames":[icon url or {"icon":url}]}}; null when the answer is not a
	 * success.
	 */
	public static FriendListEvents parse(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			// A missing errno counts as -1, so an answer without it is treated as a failure.
			if (0 != json.optInt("errno", -1)) {
				return null;
			}
			JSONObject user = json.optJSONObject("data");
			if (null == user) {
				return null;
			}
			FriendListEvents info = new FriendListEvents();
			info.gender = user.optString("gender", "");
			info.area = user.optString("area", "");
			info.age = user.optString("age", "");
			info.constellation = user.optString("constellation", "");
			info.signature = user.optString("signature", "");
			info.relation = user.optString("relation", "");
			JSONArray games = user.optJSONArray("recentgames");
			if (null != games) {
				for (int i = 0; i < games.length(); i++) {
					Object game = games.opt(i);
					// A plain value becomes its text: the number 5 gives "5", and a JSON null
					// gives "null", which is not empty and is kept.
					String icon = game instanceof JSONObject ? ((JSONObject) game).optString("icon", "")
							: String.valueOf(game);
					if (!TextUtils.isEmpty(icon)) {
						info.recentGameIcons.add(icon);
					}
				}
			}
			return info;
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "parse error", e);
		}
		return null;
	}

	/**
	 * One page of a rank list from {"errno":0,"data":{"data" (or "all"):[{"qid","nick","avatar",
	 * "score","phone","status"}],"countdown":..}}. The places are given by the screen. Null when
	 * the answer is not a success or the page is empty.
	 */
	public static FriendRankResult parseFriendRank(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			if (0 != json.optInt("errno", -1)) {
				return null;
			}
			JSONObject data = json.optJSONObject("data");
			if (null == data) {
				return null;
			}
			// When both "data" and "all" are present, "data" wins.
			JSONArray list = data.optJSONArray("data");
			if (null == list) {
				list = data.optJSONArray("all");
			}
			// An empty page gives null, just as a failure does, so a caller cannot tell the two
			// apart.
			if (null == list || 0 == list.length()) {
				return null;
			}
			FriendRankResult result = new FriendRankResult();
			result.countdown = data.optString("countdown", "");
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.optJSONObject(i);
				if (null == entry) {
					continue;
				}
				FriendItem item = new FriendItem();
				// Falls back to "id" when there is no "qid", and to "" when there is neither.
				item.qid = entry.optString("qid", entry.optString("id", ""));
				item.nickname = entry.optString("nick", "");
				item.avatarUrl = entry.optString("avatar", "");
				item.score = entry.optString("score", "");
				// Null when the key is absent, otherwise its value or "". An absent phone is
				// therefore different from an empty one.
				item.phone = entry.has("phone") ? entry.optString("phone", "") : null;
				item.statusText = entry.optString("status", "");
				result.users.add(item);
			}
			result.count = list.length();
			return result;
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "parseFriendRank error", e);
		}
		return null;
	}
}
