/*
 * Posted by RoomMessageHandler for a JSON state of 0; run only reads the owner.
 */
package com.taldelor.api.chat;

final class LeaveNotifier implements Runnable {
	private RoomMessageHandler owner;

	LeaveNotifier(RoomMessageHandler owner) {
		this.owner = owner;
	}

	public final void run() {
		RoomMessageHandler handler = this.owner;
	}
}
