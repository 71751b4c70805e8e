/*
 * Request sending the value set by setValue as an int when rawData equals the protocol header and
 * as a long otherwise.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15302 
 */
public final class ValueRequest extends Packet {
	private long value;
	
	public ValueRequest() {
	}

	public ValueRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15302, type, true, rawData);
	}
	
	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public byte[] encode() {
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			// Values outside the int range lose their high 32 bits; for example, 4294967296 is
			// sent as 0.
			getBuffer().putInt((int)value);
		}else {
			getBuffer().putLong(value);
		}
		
		return super.encode();
	}
}
