/*
 * Same delivery as RoomNotifier: each room listener's onChatStatus receives the wrapper's room and
 * status 0, along with the owner's app key and username.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;

import java.util.Iterator;

final class StatusNotifier implements Runnable {
	private MessageDispatcher owner;

	private final RoomEntry wrapper;

	StatusNotifier(MessageDispatcher owner, RoomEntry wrapper) {
		this.owner = owner;
		this.wrapper = wrapper;
	}

	public final void run() {
		// The listener list stays locked for the whole pass.
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				try {
					((RoomListener) it.next()).onChatStatus(this.owner.account.getAppKey(), this.owner.account.getUsername(), this.wrapper.room, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
