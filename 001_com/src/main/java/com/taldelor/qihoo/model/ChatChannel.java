package com.taldelor.qihoo.model;

/**
 * Kind of a chat room. The room requests send ordinal() as "type" and the rooms table stores it, so
 * the order must not change.
 */
public enum ChatChannel {
	/**
	 * 普通聊天室，玩家创建
	 */
	COMMON,
	/**
	 * 世界聊天室
	 */
	WORLD,
	/**
	 * 官方聊天室
	 */
	OFFICE;

	/**
	 * Maps a stored ordinal back; a value outside the range gives COMMON.
	 */
	public static ChatChannel fromValue(int value) {
		ChatChannel[] channels = values();
		// For example, 3 or -1, which no channel has, reads as a player-created COMMON room.
		if (value < 0 || value >= channels.length) {
			return COMMON;
		}
		return channels[value];
	}
}
