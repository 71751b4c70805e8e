/*
 * Holds one account's auto-play and barrage switches and builds them from a client_config cursor
 * row.
 */
package com.taldelor.qihoo.model;

import android.database.Cursor;

public class ChatConfig extends BaseEntity {
	private boolean barrage, autoPlay;
	public boolean isAutoPlay() {
		return autoPlay;
	}
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	public boolean isBarrage() {
		return barrage;
	}
	public void setBarrage(boolean barrage) {
		this.barrage = barrage;
	}
	/**
	 * Reads the current cursor row; each flag is true only when its column equals 1, so 0 or any
	 * other number gives false.
	 */
	public static ChatConfig fromCursor(Cursor cursor) {
		ChatConfig config = new ChatConfig();
		config.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		config.setAppKey(cursor.getString(cursor.getColumnIndex("app_key")));
		config.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		config.setBarrage(cursor.getInt(cursor.getColumnIndex("enable_barrage")) == 1);
		config.setAutoPlay(cursor.getInt(cursor.getColumnIndex("enable_auto_play")) == 1);
		return config;
	}
}
