package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;

import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;

import org.json.JSONObject;

/**
 * Fetches the players recommended for an invite, one page at a time, off the UI thread.
 */
public class RecommendInvitableFetcher {

	public interface Callback {
		/**
		 * The server's answer ({"errno":..,"data":{"users":[...]}}), or null when there was none.
		 * Called on the fetching thread.
		 */
		void onResult(JSONObject result);
	}

	/**
	 * Each call starts a new thread. Nothing limits or cancels these threads. The callback runs on
	 * that thread, so UI changes must be posted to the main thread.
	 */
	public void fetch(Context context, int start, int count, Callback callback) {
		new Thread(new RecommendTask(this, context, callback, start, count)).start();
	}

	/**
	 * Prepares the users of a successful answer for display: names from the phone's contacts,
	 * avatars filled in.
	 */
	void handleRecommendData(Context context, JSONObject data) {
		// Nick names and avatars are filled before cleanFriendData runs on the same "users" key.
		FriendsUtils.fillNickAndAvatar(context, data, "users", FriendsUtils.FLAG_NICK | FriendsUtils.FLAG_AVATAR);
		FriendsUtils.cleanFriendData(data, "users");
	}
}
