package com.taldelor.api.chat;

import com.taldelor.api.net.packet.AccountInfoResponse;

/**
 * A Runnable carrying a host room's custom-message account response; run reads only the owner.
 */
final class CustomMessageNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final AccountInfoResponse response;

	CustomMessageNotifier(RoomMessageHandler owner, AccountInfoResponse response) {
		this.owner = owner;
		this.response = response;
	}

	/**
	 * The custom message of a host room is kept but not passed anywhere here.
	 */
	public final void run() {
		RoomMessageHandler handler = this.owner;
	}
}
