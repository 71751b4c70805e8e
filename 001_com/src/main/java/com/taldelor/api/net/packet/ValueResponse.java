/*
 * Decodes one value together with a skipped byte, both ordered and sized by the protocol header.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15303 
 */
public final class ValueResponse extends Packet {
	private long value;
	
	public ValueResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15303, 15302,type, false, rawData);
	}

	public ValueResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// With the header the value is an int read before the byte; without it the byte comes
		// first and the value is a long.
		if (Arrays.equals(ProtocolHeaders.protocolHeader,rawData)) {
			value = readInt();
			readUnsignedByte();
		}else {
			readUnsignedByte();
			value = readLong();
		}
		
		return this;
	}
	public long getValue() {
		return value;
	}
}
