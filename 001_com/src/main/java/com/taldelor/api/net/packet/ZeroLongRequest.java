/*
 * Request whose body is one long of 0, with encrypt passed as false by the constructor.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * 15321 
 */
public final class ZeroLongRequest extends Packet {
	
	public ZeroLongRequest() {
	}

	public ZeroLongRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15321, type, false, rawData);
	}
	
	@Override
	public byte[] encode() {
		getBuffer().putLong(0);
		return super.encode();
	}
}
