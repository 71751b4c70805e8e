package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile of one user as the user info card shows it. relation is "self" for the user's own
 * profile. Empty texts mean unknown.
 */
public class FriendListEvents {
	public String gender = "";
	public String area = "";
	public String age = "";
	public String constellation = "";
	public String signature = "";
	public String relation = "";
	/**
	 * In the order of the answer's recentgames; entries without an icon are left out when parsed.
	 */
	public List<String> recentGameIcons = new ArrayList<String>();

	/**
	 * The profiles loaded on one screen, by user id, so a card opened again needs no request.
	 * A null profile is kept too: the user's profile could not be read.
	 */
	public static class ItemActionListener {
		/**
		 * get returns null both for a user whose profile could not be read and for a user never
		 * loaded; only containsKey would tell them apart.
		 */
		private final Map<String, FriendListEvents> profiles = new HashMap<String, FriendListEvents>();

		public FriendListEvents get(String userId) {
			return profiles.get(userId);
		}

		public void put(String userId, FriendListEvents info) {
			profiles.put(userId, info);
		}

		public void clear() {
			profiles.clear();
		}
	}
}
