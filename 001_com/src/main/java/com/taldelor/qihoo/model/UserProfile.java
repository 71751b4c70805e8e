/*
 * Holds a user's qid, nickname and avatar as cached in client_user; unlike the other stored models
 * it does not extend BaseEntity, so it carries no row id, app key or username.
 */
package com.taldelor.qihoo.model;

import android.database.Cursor;

public class UserProfile {
	private String qid, nickname, avatar;

	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * Reads the three columns from the current row; the caller moves and closes the cursor.
	 */
	public static UserProfile fromCursor(Cursor cursor) {
        UserProfile user = new UserProfile();
        user.setQid(cursor.getString(cursor.getColumnIndex("qid")));
        user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        return user;
	}
}
