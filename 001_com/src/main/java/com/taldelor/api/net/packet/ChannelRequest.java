/*
 * Request whose body is the prefix bytes, a one-byte name length, the encoded name and the suffix
 * bytes, all set through setFields before encode().
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.utils.StringUtil;

/**
 * 15002 
 */
public final class ChannelRequest extends Packet {
	private byte[] prefix;
	private String name;
	private byte[] suffix;

	public ChannelRequest() {
	}

	public ChannelRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15002, type, true, rawData);
	}
	
	public void setFields(byte[] prefix, String name, byte[] postfix) {
		this.prefix = prefix;
		this.name = name;
		this.suffix = postfix;
	}

	@Override
	public byte[] encode() {
		byte[] bs;
		bs = StringUtil.encode(this.name);
		// The check runs before anything is put, so a name over 255 encoded bytes throws and
		// leaves the buffer untouched.
		if (bs.length > 255) {
			throw new IllegalArgumentException("name too long: " + bs.length + " bytes");
		}
		getBuffer().put(this.prefix);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		getBuffer().put(this.suffix);
		return super.encode();
	}
}
