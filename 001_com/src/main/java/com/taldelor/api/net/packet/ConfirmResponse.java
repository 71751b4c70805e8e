/*
 * Reads past a confirmation body without storing anything: fixed string, short, 32 bytes,
 * header-dependent value, byte, int and byte string.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15500 
 */
public final class ConfirmResponse extends Packet {
	public ConfirmResponse() {
	}

	public ConfirmResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15500, type, false, rawData);
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		readFixedString(16);
		readUnsignedShort();
		readBytes(32);
		// This value is an int when rawData equals the protocol header, otherwise a long.
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			readInt();
		}else {
			readLong();
		}
		readUnsignedByte();
		readInt();
		readByteString();
		return this;
	}
}
