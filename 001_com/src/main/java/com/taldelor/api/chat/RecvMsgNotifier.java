/*
 * Reports a BalanceResponse outcome to every room listener: RoomMessageHandler chooses the code,
 * and this class sends "n" plus the response's expire time as the text.
 */
package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.net.packet.BalanceResponse;

import java.util.Iterator;

final class RecvMsgNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final RoomEntry wrapper;
	private final BalanceResponse message;
	private final int code;

	RecvMsgNotifier(RoomMessageHandler owner, RoomEntry wrapper, BalanceResponse message, int code) {
		this.owner = owner;
		this.wrapper = wrapper;
		this.message = message;
		this.code = code;
	}

	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				try {
					((RoomListener) it.next()).onChatMessage(this.owner.account.getAppKey(), this.owner.account.getUsername(), this.wrapper.room, "n"
							+ this.message.getExpireTime(), this.code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
