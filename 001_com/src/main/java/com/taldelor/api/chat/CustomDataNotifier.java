package com.taldelor.api.chat;

import com.taldelor.api.net.packet.AccountInfoResponse;

import org.json.JSONObject;

/**
 * A Runnable carrying a host room's custom data and its account response; run reads only the
 * owner.
 */
final class CustomDataNotifier implements Runnable {
	private RoomMessageHandler owner;

	private final AccountInfoResponse response;
	private final JSONObject data;

	CustomDataNotifier(RoomMessageHandler owner, AccountInfoResponse response, JSONObject data) {
		this.owner = owner;
		this.response = response;
		this.data = data;
	}

	/**
	 * The custom data of a host room is kept but not passed anywhere here.
	 */
	public final void run() {
		RoomMessageHandler handler = this.owner;
	}
}
