/*
 * Stores the rooms an account has joined in the client_room table, keyed by app key and username,
 * using the shared database from DatabaseManager. Rows read back become ChatRoom objects through
 * ChatRoom.fromCursor.
 */
package com.taldelor.qihoo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldelor.qihoo.db.DatabaseManager;
import com.taldelor.qihoo.model.ChatRoom;

import java.util.ArrayList;
import java.util.List;

public class RoomDao {

	/**
	 * Pages through the account's rooms newest first. The limit string "i,j" means skip i rows and
	 * return at most j, so i=20 and j=10 yield the 21st to 30th newest. Returns an empty list when
	 * nothing matches.
	 */
	public List queryRooms(String appKey, String username, int i, int j) {
		List rooms = new ArrayList();
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_room",
						null,
						"app_key=? and username=?",
						new String[] { appKey, username },
						null,
						null,
						"_id desc",
						new StringBuilder().append(i).append(",").append(j)
								.toString());
		while (cursor.moveToNext()) {
			rooms.add(ChatRoom.fromCursor(cursor));
		}
		cursor.close();
		return rooms;
	}

	/**
	 * Deletes only rows matching the room id and the account; a null roomId throws before the
	 * query runs.
	 */
	public void deleteRoom(String appKey, String username, Long roomId) {
		DatabaseManager
				.getInstance()
				.getDatabase()
				.delete("client_room",
						"im_room_id=? and app_key=? and username=?",
						new String[] { roomId.toString(), appKey, username });
	}

	public void insertRoom(ChatRoom room) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("app_key", room.getAppKey());
		contentvalues.put("username", room.getUsername());
		contentvalues.put("name", room.getName());
		contentvalues.put("im_room_id", room.getRoomId());
		contentvalues.put("owner_id", room.getOwnerId());
		// The channel is stored as its ordinal, the integer ChatRoom.fromCursor later hands to
		// ChatChannel.fromValue.
		contentvalues.put("type", room.getType().ordinal());
		DatabaseManager.getInstance().getDatabase()
				.insert("client_room", null, contentvalues);
	}

}
