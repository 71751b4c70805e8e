/*
 * Reads and discards a response body so the buffer position moves past it; no field is stored.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15313 
 */
public final class AckResponse extends Packet {
	public AckResponse() {
	}

	public AckResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15313, type, false, rawData);
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			readInt();
		}else {
			readLong();
		}
		readInt();
		readUnsignedByte();
		// The first unsigned byte gives how many raw bytes follow, so 0 reads none and 255 is the
		// maximum.
		readBytes(readUnsignedByte());
		return this;
	}
}
