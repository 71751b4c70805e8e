package com.taldelor.api.chat;

/**
 * A Runnable carrying the heart count of a host in an app; run reads only the owner.
 */
final class HeartCountNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final long appId;
	private final long hostId;
	private final long heartCount;

	HeartCountNotifier(RoomMessageHandler owner, long appId, long hostId, long heartCount) {
		this.owner = owner;
		this.appId = appId;
		this.hostId = hostId;
		this.heartCount = heartCount;
	}

	/**
	 * The host's heart count is stored but not passed anywhere here.
	 */
	public final void run() {
		RoomMessageHandler handler = this.owner;
	}
}
