/*
 * Caches user profiles in the client_user table keyed by qid, using the shared database from
 * DatabaseManager.
 */
package com.taldelor.qihoo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldelor.qihoo.db.DatabaseManager;
import com.taldelor.qihoo.model.UserProfile;

public class UserDao {

	/**
	 * Returns the first row with this qid, or null.
	 */
	public UserProfile queryUser(String qid) {
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_user",
						null,
						"qid=?",
						new String[] { qid }, null, null, null,
						null);
		UserProfile user = null;
		if (cursor.moveToNext()) {
			user = UserProfile.fromCursor(cursor);
		}
		cursor.close();
		return user;
	}
	/**
	 * SQLiteDatabase.replace inserts the row, or replaces an existing row that clashes with it on
	 * a unique constraint.
	 */
	public void replaceUser(UserProfile user) {
		final ContentValues values = new ContentValues();
		values.put("qid", user.getQid());
		values.put("nickname", user.getNickname());
		values.put("avatar", user.getAvatar());
		DatabaseManager.getInstance().getDatabase()
				.replace("client_user", null, values);
	}
}
