/*
 * Request carrying one value set by setValue, written as an int or a long depending on rawData.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15335 
 */
public final class LongRequest extends Packet {
	private long value;
	
	public LongRequest() {
	}

	public LongRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15335, type, true, rawData);
	}
	
	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public byte[] encode() {
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			// The cast keeps only the low 32 bits, so 4294967297 is sent as 1.
			getBuffer().putInt((int)value);
		}else {
			getBuffer().putLong(value);
		}
		
		return super.encode();
	}
}
