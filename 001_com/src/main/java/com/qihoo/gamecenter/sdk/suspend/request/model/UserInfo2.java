/*
 * Holds the user section of the profile response; as PersonalInfo.parse fills it, each field comes
 * from optString, so absent JSON fields are stored as empty strings.
 */
package com.qihoo.gamecenter.sdk.suspend.request.model;

public class UserInfo2 {
	private String qid;
	private String nick;
	private String mobile;
	/**
	 * May be replaced by the login session's avatar, which then also fills avatarLarge.
	 */
	private String avatar;
	private String avatarLarge;
	private String wordScore;
	private String wordInvite;

	
	public String getAvatarLarge() {
		return avatarLarge;
	}

	public String getNick() {
		return nick;
	}

	public String getQid() {
		return qid;
	}
	
	public String getMobile() {
		return mobile;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public void setWordInvite(String wordInvite) {
		this.wordInvite = wordInvite;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setWordScore(String wordScore) {
		this.wordScore = wordScore;
	}
}
