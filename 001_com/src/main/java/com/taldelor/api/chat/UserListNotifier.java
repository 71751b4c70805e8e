/*
 * Reports an empty history to every room listener: onChatHistory receives the given room and start
 * index, a new empty ArrayList and code 304.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.message.RoomId;

import java.util.ArrayList;
import java.util.Iterator;

final class UserListNotifier implements Runnable {
	private MessageDispatcher owner;

	private final RoomId roomInfo;
	private final int start;

	UserListNotifier(MessageDispatcher owner, RoomId roomInfo, int start) {
		this.owner = owner;
		this.roomInfo = roomInfo;
		this.start = start;
	}

	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext())
				try {
						((RoomListener) it.next()).onChatHistory(this.owner.account.getAppKey(), this.owner.account.getUsername(), this.roomInfo, this.start
								, new ArrayList(), 304);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
}
