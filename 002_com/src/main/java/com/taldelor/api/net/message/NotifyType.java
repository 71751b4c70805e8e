/*
 * Notification kinds for room and group invites, notices, join requests and replies.
 */
package com.taldelor.api.net.message;

public enum NotifyType {
	ENT_ROOM_INVITE,
	ENT_NOTICE,
	ENT_GROUP_INVITE,
	APPLY_JOIN_GROUP,
	RESP_APPLY_JOIN_GROUP,
	UNKOWN_NOTIFY
}
