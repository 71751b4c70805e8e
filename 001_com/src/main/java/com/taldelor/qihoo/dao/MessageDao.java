package com.taldelor.qihoo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldelor.api.message.Message2;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.qihoo.db.DatabaseManager;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageState;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	/**
	 * Pages of 15 messages between username and target, either direction. Offset is page*15, e.g.
	 * page 2 skips 30. A nonzero startIndex also limits results to ids below it.
	 */
	public List queryMessages(String appKey, String username, int page,
			String target, long startIndex) {
		final Cursor cursor;
		if (startIndex == 0) {
			cursor = DatabaseManager.getInstance().getDatabase()
					.query("client_chat_message", null,
							"app_key=? and username=? and ((sender=? and target=?) or (sender=? and target=?))",
							new String[] { appKey, username, target, username,
									username, target }, null, null, "_id desc",
							new StringBuilder().append(page * 15).append(",15")
									.toString());
		} else {
			cursor = DatabaseManager
					.getInstance()
					.getDatabase()
					.query("client_chat_message",
							null,
							"app_key=? and username=? and ((sender=? and target=?) or (sender=? and target=?)) and _id<?",
							new String[] { appKey, username, target, username,
									username, target,
									new StringBuilder().append(startIndex).toString() },
							null, null, "_id desc",
							new StringBuilder().append(page * 15).append(",15")
									.toString());
		}
		List messages = new ArrayList(15);
		while (cursor.moveToNext()) {
			// The query sorts newest first; prepending puts the returned list in oldest-first
			// order.
			messages.add(0, ChatMessage.fromCursor(cursor));
		}
		cursor.close();
		return messages;
	}

	/**
	 * Stores a sent or received message and then refreshes the session with the other party.
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insertMessage(String appKey, String username,
			Message2 message, boolean read, MessageState state) {
		final ContentValues values = new ContentValues();
		values.put("app_key", appKey);
		values.put("username", username);
		values.put("extra_data", message.getData());
		values.put("sender", message.getSender().getUsername());
		// The receiver is cast to User, so a non-User receiver throws here.
		values.put("target", ((TextContent) message.getTarget()).getUsername());
		values.put("type", 0);
		values.put("create_time", message.getCreateTime());
		// is_unread stores 0 for read and 1 for unread.
		values.put("is_unread", read ? 0 : 1);
		// State is stored as an ordinal and decoded by position in ChatMessage.fromCursor.
		values.put("state", state.ordinal());
		if (message instanceof TextMessage) {
			values.put("msg_type",
					MessageType.EMT_MIX_TEXT.ordinal());
			values.put("text_content", ((TextMessage) message).getText());
		} else if (message instanceof VoiceMessage) {
			values.put("msg_type",
					MessageType.EMT_MIX_VOICEFILE_EX.ordinal());
			values.put("duration", ((VoiceMessage) message).getDuration());
			values.put("voice_path", ((VoiceMessage) message).getFilePath());
			values.put("voice_url", ((VoiceMessage) message).getUrl());
			// New voice messages start as not played.
			values.put("is_play", 0);
		}
		long id = DatabaseManager.getInstance().getDatabase()
				.insert("client_chat_message", null, values);
		// The session key is whichever of sender and receiver is not the current user.
		upsertSession(
				appKey,
				username,
				message.getSender().getUsername().equals(
						username)?((TextContent) message.getTarget()).getUsername():message.getSender().getUsername());
		return id;
	}

	/**
	 * Session targets ordered by latest activity first.
	 */
	public List querySessionTargets(String appKey, String username) {
		List list = new ArrayList();
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_session",
						null,
						"app_key=? and username=?",
						new String[] { appKey, username },
						null,
						null,
						"create_time desc",
						null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("target")));
		}
		cursor.close();
		return list;
	}

	/**
	 * Updates the first matching session's timestamp, or inserts one if none exists. Time is
	 * stored in seconds.
	 */
	public void upsertSession(String appKey, String username, String target) {
		final ContentValues values = new ContentValues();
		values.put("app_key", appKey);
		values.put("username", username);
		values.put("target", target);
		values.put("create_time",
				System.currentTimeMillis() / 1000L);
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_session",
						null,
						"app_key=? and username=? and target=?",
						new String[] { appKey, username, target },
						null,
						null,
						"create_time desc",
						null);
		if (cursor.moveToNext()) {
			DatabaseManager
					.getInstance()
					.getDatabase()
					.update("client_session",
							values,
							"_id=?",
							new String[] { "" + (cursor.getLong(cursor
									.getColumnIndex("_id"))) });
		} else {
			DatabaseManager.getInstance().getDatabase()
					.insert("client_session", null, values);
		}
		cursor.close();
	}

	/**
	 * Counts rows from target with is_unread=0, the same value insertMessage writes for read
	 * messages.
	 */
	public int countUnreadFrom(String appKey, String username, String target) {
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_chat_message",
						new String[] { "count(_id) as count" },
						"app_key=? and username=? and sender=? and is_unread=0",
						new String[] { appKey, username, target }, null, null,
						null, null);
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}

	public int countUnread(String appKey, String username) {
		Cursor cursor = DatabaseManager
				.getInstance()
				.getDatabase()
				.query("client_chat_message",
						new String[] { "count(_id) as count" },
						"app_key=? and username=? and is_unread=0",
						new String[] { appKey, username }, null, null,
						null, null);
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}

	/**
	 * Sets is_unread to 1 on messages from target that currently have 0.
	 */
	public void markUnreadFrom(String appKey, String username, String target) {
		final ContentValues values = new ContentValues();
		values.put("is_unread", 1);
		DatabaseManager
				.getInstance()
				.getDatabase()
				.update("client_chat_message",
						values,
						"app_key=? and username=? and sender=? and is_unread=0",
						new String[] { appKey, username, target });
	}

	/**
	 * Matches the local row id, not the server msg_id.
	 */
	public void updateMessageState(long messageId, MessageState state) {
		final ContentValues values = new ContentValues();
		values.put("state", state.ordinal());
		DatabaseManager.getInstance().getDatabase()
				.update("client_chat_message",
						values,
						"_id=?",
						new String[] { new StringBuilder().append(messageId)
								.toString() });
	}
	public void failLoadingMessages(String appKey, String username) {
		final ContentValues values = new ContentValues();
		values.put("state", MessageState.DISCONNETED.ordinal());
		DatabaseManager.getInstance().getDatabase()
				.update("client_chat_message",
						values,
						"app_key=? and username=? and sender=? and state="
								+MessageState.LOADING.ordinal(),
						new String[] { appKey, username, username });
	}
}
