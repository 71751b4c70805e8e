/*
 * Describes one room an account has joined, as stored in client_room, and builds it from a cursor
 * row.
 */
package com.taldelor.qihoo.model;

import android.database.Cursor;

public class ChatRoom extends BaseEntity {
	/**
	 * Read from the im_room_id column, separate from the local _id row id held in BaseEntity.
	 */
	private Long roomId;
	private String name, ownerId;
	private ChatChannel type;
	public Long getRoomId() {
		return roomId;
	}
	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public ChatChannel getType() {
		return type;
	}
	public void setType(ChatChannel type) {
		this.type = type;
	}
	public static ChatRoom fromCursor(Cursor cursor) {
		ChatRoom room = new ChatRoom();
		room.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		room.setAppKey(cursor.getString(cursor.getColumnIndex("app_key")));
		room.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		room.setName(cursor.getString(cursor.getColumnIndex("name")));
		room.setRoomId(cursor.getLong(cursor.getColumnIndex("im_room_id")));
		// The type column holds the integer that RoomDao.insertRoom writes from
		// ChatChannel.ordinal.
		room.setType(ChatChannel.fromValue(cursor.getInt(cursor.getColumnIndex("type"))));
		room.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
		return room;
	}
	/**
	 * Shows just the room name, and returns null when the name is unset.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
