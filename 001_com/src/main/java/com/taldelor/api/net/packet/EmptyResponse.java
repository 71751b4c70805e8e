/*
 * Response with no decoding of its own; the constructor fixes its ids and passes false for
 * encrypt.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * 15005 
 */
public final class EmptyResponse extends Packet {
	
	public EmptyResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15005, 15004, type, false, rawData);
	}

	public EmptyResponse() {
	}
}
