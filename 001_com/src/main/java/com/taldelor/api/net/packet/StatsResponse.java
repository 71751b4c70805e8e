/*
 * Decodes an error code while skipping a header-width value, then an id long and an optional extra
 * value.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15307 
 */
public final class StatsResponse extends Packet {
	private int errorCode;
	private long id;
	private long extra;
	
	public StatsResponse(int req_id, int id, PacketType type,  boolean encrypt, byte[] rawData) {
		super(15307,15306,type, false, rawData);
	}

	public StatsResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// Unlike ResultResponse, a nonzero errorCode does not stop decoding, so id is always read.
		if (Arrays.equals(ProtocolHeaders.protocolHeader,rawData)) {
			readInt();
			errorCode = readUnsignedByte();
		}else {
			errorCode = readUnsignedByte();
			readLong();
		}
		
		id = readLong();
		// Extra is read only when bytes remain after the id, as an int with the header or a long
		// without; otherwise it stays 0.
		if (getBuffer().hasRemaining()) {
			if(Arrays.equals(ProtocolHeaders.protocolHeader,rawData)) {
				extra = readInt();
			}else {
				extra = readLong();
			}
			
		}
		return this;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public long getExtra() {
		return extra;
	}
	public long getId() {
		return id;
	}
}
