/*
 * Reads and discards one byte string from the response body; nothing is stored and no getter
 * exists.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.model.PacketType;

/**
 * 15100 
 */
public final class StringResponse extends Packet {
	
	public StringResponse() {
	}

	public StringResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15100, type, false, rawData);
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		readByteString();
		return this;
	}
}
