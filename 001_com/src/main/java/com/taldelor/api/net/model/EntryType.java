package com.taldelor.api.net.model;

/**
 * 推送通知类型，NotifyListResponse按第一个字节的序号读取
 * <p>
 * UNKOWN_NOTIFY is spelled as it stands and stays last; it stands for an index the client does
 * not know.
 */
public enum EntryType {
	/**
	 * 聊天室邀请
	 */
	ENT_ROOM_INVITE,

	/**
	 * 通知
	 */
	ENT_NOTICE,

	/**
	 * 群组邀请
	 */
	ENT_GROUP_INVITE,

	/**
	 * 申请加入群组
	 */
	APPLY_JOIN_GROUP,

	/**
	 * 申请加入群组的回复
	 */
	RESP_APPLY_JOIN_GROUP,

	UNKOWN_NOTIFY;

	/**
	 * @return every type, indexed by the wire value
	 */
	public static EntryType[] allValues() {
		// values() returns a fresh copy on each call, so a caller's edits to the array never reach
		// the enum.
		return values();
	}
}
