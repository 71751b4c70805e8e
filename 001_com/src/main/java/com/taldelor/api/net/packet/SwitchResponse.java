/*
 * Skips a body of one byte and one header-width value, storing nothing; the constructor passes
 * false for encrypt.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15504 
 */
public final class SwitchResponse extends Packet {
	
	public SwitchResponse(int id, int req_id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15504, 15503, type, false, rawData);
	}

	public SwitchResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// With the header an int precedes the byte; without it the byte precedes a long.
		if (Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			readInt();
			readUnsignedByte();
		} else {
			readUnsignedByte();
			readLong();
		}
		return this;
	}
}
