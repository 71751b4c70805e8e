/*
 * Posted by RoomMessageHandler whenever a LongRequest packet arrives; tells each room listener
 * through onChatMessage, with null text and code 304, about the room of the RoomEntry attached to
 * that packet itself.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.net.Packet;

import java.util.Iterator;

final class LoginResultNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final Packet packet;

	LoginResultNotifier(RoomMessageHandler owner, Packet packet) {
		this.owner = owner;
		this.packet = packet;
	}

	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				// A listener's exception is printed and the loop moves on to the next one.
				try {
					((RoomListener) it.next()).onChatMessage(this.owner.account.getAppKey(), this.owner.account.getUsername(),
							((RoomEntry) packet.getAttachment()).room, null, 304);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
