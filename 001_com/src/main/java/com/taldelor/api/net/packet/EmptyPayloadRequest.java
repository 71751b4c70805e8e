/*
 * Request with no body bytes; encode() puts an empty array and hands off to the base encoding,
 * with encrypt set true by the constructor.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * 15006 
 */
public final class EmptyPayloadRequest extends Packet {
	
	public EmptyPayloadRequest() {
	}

	public EmptyPayloadRequest(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15006, 15006, type,true, rawData);
	}
	
	@Override
	public byte[] encode() {
		//payload is 0
		getBuffer().put(new byte[] {});
		return super.encode();
	}
}
