/*
 * Request carrying one value from setValue, sent with encrypt set true and written as an int or a
 * long depending on rawData.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15300 
 */
public final class TimestampRequest extends Packet {
	private long value;
	
	public TimestampRequest() {
	}

	public TimestampRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15300, type, true, rawData);
	}
	
	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public byte[] encode() {
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			// Narrowing keeps the low 32 bits, so -1 stays -1 but 2^32 becomes 0.
			getBuffer().putInt((int)value);
		}else {
			getBuffer().putLong(value);
		}
		
		return super.encode();
	}
}
