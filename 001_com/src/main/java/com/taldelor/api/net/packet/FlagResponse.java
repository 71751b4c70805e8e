/*
 * Decodes a single mode byte and skips a trailing int, but only when rawData equals the protocol
 * header.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15003 
 */
public final class FlagResponse extends Packet {
	private int mode;

	public FlagResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15003, 15002,type, false, rawData);
	}

	public FlagResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		mode = readUnsignedByte();
		// Without the header nothing is read after the mode, so any remaining bytes are left in
		// the buffer.
		if (Arrays.equals(ProtocolHeaders.protocolHeader,rawData)) {
			 readInt();
		}
		return this;
	}

	public int getMode() {
		return mode;
	}
}
