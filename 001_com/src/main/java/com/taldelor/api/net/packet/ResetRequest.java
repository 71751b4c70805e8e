/*
 * Request whose body is a single int of 0 written by encode(), sent with encrypt set true by the
 * constructor.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * 15503 
 */
public final class ResetRequest extends Packet {
	
	public ResetRequest() {
	}

	public ResetRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15503,type,true,rawData);
	}
	
	@Override
	public byte[] encode() {
		getBuffer().putInt(0);
		return super.encode();
	}
}
