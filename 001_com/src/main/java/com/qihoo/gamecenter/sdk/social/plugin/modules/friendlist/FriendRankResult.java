package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a rank list: its players, how many came, and for the player's own record the
 * score, the rank and (friend list) the time left until the list is reset.
 */
public class FriendRankResult {
	public List<FriendItem> users = new ArrayList<FriendItem>();
	/**
	 * The length of the answer's array, counting entries that were not objects and were skipped,
	 * so it can exceed users.size().
	 */
	public int count = 0;
	public String countdown = "";
	public String score = "";
	public String rank = "";
}
