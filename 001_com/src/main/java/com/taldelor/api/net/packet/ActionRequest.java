/*
 * Request that sends one type byte followed by one long, both set through setTypeAndValue before
 * encode() is called.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * 15212 
 */
public final class ActionRequest extends Packet {
	private byte type7;
	private long value;

	public ActionRequest() {
	}

	public ActionRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15212, type, false, rawData);
	}
	
	public void setTypeAndValue(byte type,long value) {
		this.type7 = type;
		this.value = value;
	}

	@Override
	public byte[] encode() {
		// Order matters: the byte goes into the body before the long.
		getBuffer().put(type7);
		getBuffer().putLong(value);
		return super.encode();
	}
}
