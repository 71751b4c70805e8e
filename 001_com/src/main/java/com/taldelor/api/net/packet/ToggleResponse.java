/*
 * Skips a body of one byte and one header-width value without storing them.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15502 
 */
public final class ToggleResponse extends Packet {
	
	public ToggleResponse(int id, int req_id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15502, 15501, type, false, rawData);
	}

	public ToggleResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// get() consumes a single byte here; with the header it follows an int, and without it it
		// precedes a long.
		if (Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			readInt();
			getBuffer().get();
		} else {
			getBuffer().get();
			readLong();
		}
		return this;
	}
}
