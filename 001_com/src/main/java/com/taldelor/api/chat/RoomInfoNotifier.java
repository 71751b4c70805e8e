/*
 * Holds the appId, host nickname and host id that RoomMessageHandler reads from a state-1 JSON
 * label; appId arrives as roomId, and run only reads the owner.
 */
package com.taldelor.api.chat;

final class RoomInfoNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final long roomId;
	private final String nickname;
	private final long hostId;

	RoomInfoNotifier(RoomMessageHandler owner, long roomId, String nickname, long hostId) {
		this.owner = owner;
		this.roomId = roomId;
		this.nickname = nickname;
		this.hostId = hostId;
	}

	public final void run() {
		RoomMessageHandler handler = this.owner;
	}
}
