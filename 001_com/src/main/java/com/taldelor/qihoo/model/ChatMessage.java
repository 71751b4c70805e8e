/*
 * Holds one stored chat message, text or voice, with its sender, target, timing, delivery state
 * and read and played flags, and builds it from a database cursor row. The local row id is kept in
 * localId through the overridden id accessors, apart from the msgId read from the msg_id column.
 */
package com.taldelor.qihoo.model;

import android.database.Cursor;

import com.taldelor.api.net.model.MessageType;

public class ChatMessage extends BaseEntity {
	private Long localId;
	private Long duration;
	private Long createTime;
	private String sender, target, textContent, voicePath, voiceUrl;
	private byte[] extraData;
	private Integer type;
	private MessageState state;
	private Long msgId;
	private MessageType msgType;
	private boolean read, played;
	/**
	 * Returns localId as it is, so an unset id gives null here rather than the 0 that
	 * BaseEntity.getId returns.
	 */
	@Override
	public Long getId() {
        return localId;
	}
	@Override
	public void setId(Long id) {
		this.localId = id;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	public byte[] getExtraData() {
		return extraData;
	}
	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public void setPlayed(boolean played) {
		this.played = played;
	}
	public MessageState getState() {
		return state;
	}
	public void setState(MessageState state) {
		this.state = state;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public MessageType getMsgType() {
		return msgType;
	}
	public void setMsgType(MessageType msgType) {
		this.msgType = msgType;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public Long getMsgId() {
		return msgId;
	}
	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}
	/**
	 * Fills every field from the current cursor row. getColumnIndex returns -1 for a missing
	 * column, so the cursor must carry all the columns read here.
	 */
	public static ChatMessage fromCursor(Cursor cursor) {
		ChatMessage message = new ChatMessage();
		message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		message.setAppKey(cursor.getString(cursor.getColumnIndex("app_key")));
		message.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		message.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
		message.setExtraData(cursor.getBlob(cursor.getColumnIndex("extra_data")));
		// msg_type goes through MessageType.fromValue, while the separate type column is kept
		// below as a raw Integer.
		message.setMsgType(MessageType.fromValue(cursor.getInt(cursor.getColumnIndex("msg_type"))));
		// Only 1 in is_play counts as played.
		message.setPlayed(cursor.getInt(cursor.getColumnIndex("is_play")) == 1);
		message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
		// The state column holds a MessageState ordinal: 2 maps to the third constant, and a value
		// outside the enum's range throws ArrayIndexOutOfBoundsException.
		message.setState(MessageState.values()[cursor.getInt(cursor.getColumnIndex("state"))]);
		message.setTarget(cursor.getString(cursor.getColumnIndex("target")));
		// The column marks unread messages, so the flag is inverted: is_unread 0 gives read true
		// and 1 gives read false.
		message.setRead(cursor.getInt(cursor.getColumnIndex("is_unread")) == 0);
		message.setType(cursor.getInt(cursor.getColumnIndex("type")));
		message.setVoiceUrl(cursor.getString(cursor.getColumnIndex("voice_url")));
		message.setVoicePath(cursor.getString(cursor.getColumnIndex("voice_path")));
		message.setTextContent(cursor.getString(cursor.getColumnIndex("text_content")));
		message.setMsgId(cursor.getLong(cursor.getColumnIndex("msg_id")));
		return message;
	}
}
