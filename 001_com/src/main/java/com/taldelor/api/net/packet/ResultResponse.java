/*
 * Decodes a result: an error code and a byte string in header-dependent order, then, only on
 * success, an id long and an optional extra value.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15201 
 */
public final class ResultResponse extends Packet {
	private int errorCode;
	private long id;
	private long extra;
	
	public ResultResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15201, 15200, type, false, rawData);
	}

	public ResultResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// With the header, the string comes before the code.
		if (Arrays.equals(ProtocolHeaders.protocolHeader,rawData)) {
			readByteString();
			errorCode = readUnsignedByte();
		}else {
			errorCode = readUnsignedByte();
			readByteString();
		}
		
		// A nonzero errorCode ends decoding, so id and extra stay at 0.
		if (errorCode != 0) {
			return this;
		}
		id = readLong();
		// The extra value is read only if bytes remain, so a body ending after the id leaves extra
		// at 0; its width follows the header.
		if (getBuffer().hasRemaining()) {
			
			if ((Arrays.equals(ProtocolHeaders.protocolHeader,rawData))) {
				extra = readInt();
			} else {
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
