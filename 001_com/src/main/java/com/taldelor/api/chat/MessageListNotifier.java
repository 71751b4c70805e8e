/*
 * Carries a room, a start index, a message list and a result code from the dispatcher to every
 * room listener's onChatHistory, passing all four through unchanged with the account's app key and
 * username.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.message.RoomId;

import java.util.ArrayList;
import java.util.Iterator;

final class MessageListNotifier implements Runnable {
	private MessageDispatcher owner;

	private final RoomId roomInfo;
	private final int start;
	private final ArrayList list;
	private final int code;

	MessageListNotifier(MessageDispatcher owner, RoomId roomInfo, int start, ArrayList list, int code) {
		this.owner = owner;
		this.roomInfo = roomInfo;
		this.start = start;
		this.list = list;
		this.code = code;
	}

	public final void run() {
		// Callbacks run inside this lock, so a slow listener delays every later listener and any
		// other code locking the same list.
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				try {
						((RoomListener) it.next()).onChatHistory(this.owner.account.getAppKey(), this.owner.account.getUsername(), this.roomInfo, this.start,
								this.list, this.code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
