/*
 * Tells every room listener through onChatStatus, with status 0, about the room in the given
 * RoomEntry, using the owner's app key and username.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;

import java.util.Iterator;

final class RoomNotifier implements Runnable {
	private MessageDispatcher owner;

	private final RoomEntry wrapper;

	RoomNotifier(MessageDispatcher owner, RoomEntry wrapper) {
		this.owner = owner;
		this.wrapper = wrapper;
	}

	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				// A throwing listener is printed and skipped.
				try {
						((RoomListener) it.next()).onChatStatus(this.owner.account.getAppKey(), this.owner.account.getUsername(), this.wrapper.room, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
