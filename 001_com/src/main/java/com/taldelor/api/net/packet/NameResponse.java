/*
 * Decodes a body of a long, a byte string, a short string and a byte, keeping only the byte string
 * for getName3.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.model.PacketType;

/**
 * 15346 
 */
public final class NameResponse extends Packet {
	private String name;
	public NameResponse() {
	}
	public NameResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15346, type, false, rawData);
	}
	@Override
	public Sendable decrypt() {
		super.decrypt();
		// The leading long is read only to advance past it.
		readLong();
		name = readByteString();
		String tempId = name;
		readShortString();
		readUnsignedByte();
		return this;
	}
	public String getName3() {
		return name;
	}
}
