/*
 * encode() writes a fixed layout with no caller input: a byte-array slot, two strings each
 * preceded by a one-byte length, another byte-array slot, an int of 0 and a last byte-array slot.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.utils.StringUtil;

/**
 * 15501 
 */
public final class SetupRequest extends Packet {
	
	public SetupRequest() {
	}

	public SetupRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15501,type,true,rawData);
	}
	
	@Override
	public byte[] encode() {
		byte[] bs;
		getBuffer().put((byte[]) null);
		bs = StringUtil.encode((String) null);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		bs = StringUtil.encode((String) null);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		getBuffer().put((byte[]) null);
		getBuffer().putInt(0);
		getBuffer().put((byte[]) null);
		return super.encode();
	}
}
