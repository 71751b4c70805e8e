/*
 * Posted by RoomMessageHandler for record responses of kind 0; run only copies the owner into a
 * local.
 */
package com.taldelor.api.chat;

import com.taldelor.api.net.packet.RecordResponse;

final class HeartbeatNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final RecordResponse packet;

	HeartbeatNotifier(RoomMessageHandler owner, RecordResponse packet) {
		this.owner = owner;
		this.packet = packet;
	}

	public final void run() {
		RoomMessageHandler handler = this.owner;
	}
}
