package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * One player of a rank list. rank is the place shown (from 1), statusText the invite state the
 * server gives ("" or "0": not invited yet), invited whether an invite was sent from this screen.
 */
public class FriendItem {
	public String qid = "";
	public String nickname = "";
	public String avatarUrl = "";
	public String score = "";
	/**
	 * phone has no default, so unlike the other text fields it is null until it is set.
	 */
	public String phone;
	public String statusText = "";
	public int rank;
	public boolean invited = false;
}
