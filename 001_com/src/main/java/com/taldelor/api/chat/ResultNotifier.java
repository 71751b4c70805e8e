/*
 * Tells each room listener through onChatMessage, with null text and code 304, about the room of
 * the RoomEntry attached to the given packet; the owner supplies only the listener list, app key
 * and username.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.net.Packet;

import java.util.Iterator;

final class ResultNotifier implements Runnable {
	private MessageDispatcher owner;

	private final Packet packet;

	ResultNotifier(MessageDispatcher owner, Packet packet) {
		this.owner = owner;
		this.packet = packet;
	}

	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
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
