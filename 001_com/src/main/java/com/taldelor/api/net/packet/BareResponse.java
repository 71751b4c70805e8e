/*
 * Skips a response body of two values, a header-dependent one and a long, keeping neither.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15316 
 */
public final class BareResponse extends Packet {
	public BareResponse() {
	}

	public BareResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15316, type, false, rawData);
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// When rawData equals ProtocolHeaders.protocolHeader, the first value is read as an int,
		// otherwise as a long.
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			readInt();
		}else {
			readLong();
		}
		readLong();
		return this;
	}
}
