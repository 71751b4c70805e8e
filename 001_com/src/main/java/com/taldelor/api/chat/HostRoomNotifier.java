/*
 * Tells every room listener, through onChatStatus with status 0, about the room held by the
 * RoomEntry attached to the packet's parent.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.net.Packet;

import java.util.Iterator;

final class HostRoomNotifier implements Runnable {
	private MessageDispatcher owner;

	private final Packet packet;

	HostRoomNotifier(MessageDispatcher owner, Packet packet) {
		this.owner = owner;
		this.packet = packet;
	}

	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				// Each call sits in its own try, so one failing listener is printed and the
				// remaining listeners are still called.
				try {
						((RoomListener) it.next()).onChatStatus(this.owner.account.getAppKey(), this.owner.account.getUsername(), ((RoomEntry) packet.getParent().getAttachment()).room, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
