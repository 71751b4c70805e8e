/*
 * Skips a response body of a header-dependent value, a byte string, an int and a long, storing
 * none of them.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15311 
 */
public final class SimpleResponse extends Packet {
	
	public SimpleResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15311, 15310,type, false, rawData);
	}

	public SimpleResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// The first value is an int when rawData equals the protocol header, otherwise a long.
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			readInt();
		}else {
			readLong();
		}
		readByteString();
		readInt();
		readLong();
		return this;
	}
}
