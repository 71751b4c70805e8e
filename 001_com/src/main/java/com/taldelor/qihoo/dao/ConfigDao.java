/*
 * Reads and writes per-account settings rows in the client_config table through the shared
 * database from DatabaseManager, one row per app key and username. Flags are stored as 1 or 0 and
 * turned back into booleans by ChatConfig.fromCursor.
 */
package com.taldelor.qihoo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldelor.qihoo.db.DatabaseManager;
import com.taldelor.qihoo.model.ChatConfig;

public class ConfigDao {

	/**
	 * Returns the first row that matches both keys, or null when none exists, and closes the
	 * cursor before returning.
	 */
	public ChatConfig queryConfig(String appKey, String username) {
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_config",
						null,
						"app_key=? and username=?",
						new String[] { appKey,
								username }, null, null, null,
						null);
		ChatConfig config = null;
		if (cursor.moveToNext()) {
			config = ChatConfig.fromCursor(cursor);
		}
		cursor.close();
		return config;
	}
	public void insertConfig(ChatConfig config) {
		final ContentValues values = new ContentValues();
		values.put("app_key", config.getAppKey());
		values.put("username", config.getUsername());
		// Stored as 1 or 0 because ChatConfig.fromCursor treats only 1 as true.
		values.put("enable_auto_play", config.isAutoPlay() ? 1:0);
		values.put("enable_barrage", config.isBarrage() ? 1:0);
		DatabaseManager.getInstance().getDatabase()
				.insert("client_config", null, values);
	}
	/**
	 * Matches the row by _id, so the config should come from queryConfig; an id that was never set
	 * is sent as "0" through BaseEntity.getId.
	 */
	public void updateConfig(ChatConfig config) {
		final ContentValues values = new ContentValues();
		values.put("app_key", config.getAppKey());
		values.put("username", config.getUsername());
		values.put("enable_auto_play", config.isAutoPlay() ? 1 : 0);
		values.put("enable_barrage", config.isBarrage() ? 1 : 0);
		DatabaseManager.getInstance().getDatabase()
				.update("client_config",
						values,
						("_id=?"),
						new String[] { "" + config.getId()});
	}
}
