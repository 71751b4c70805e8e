package com.taldelor.api.chat;

import com.taldelor.api.RoomListener;
import com.taldelor.api.net.packet.CountResponse;

import java.util.Iterator;

final class ReceiptNotifier implements Runnable {
	private MessageDispatcher owner;

	private final RoomEntry wrapper;
	private final CountResponse message;
	private final int code;

	ReceiptNotifier(MessageDispatcher owner, RoomEntry wrapper, CountResponse message, int code) {
		this.owner = owner;
		this.wrapper = wrapper;
		this.message = message;
		this.code = code;
	}

	/**
	 * Reports the enter-room result to every listener, passing the message id prefixed with "n"
	 * and the code given by the caller.
	 */
	public final void run() {
		synchronized (this.owner.roomListeners) {
			Iterator it = this.owner.roomListeners.iterator();
			while (it.hasNext()) {
				// Listeners run while holding the roomListeners lock, so adding or removing a
				// listener from another thread waits until this pass ends.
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
