/*
 * Decodes a kind byte followed by two longs, read into start and end in that order; getKind
 * returns the byte as 0 to 255.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.model.PacketType;

/**
 * 15322 
 */
public final class RecordResponse extends Packet {
	private int kind;
	private long start;
	private long end;

	public RecordResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15322, 15321,type, false, rawData);
	}

	public RecordResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		kind = readUnsignedByte();
		start = readLong();
		end = readLong();
		return this;
	}

	public int getKind() {
		return kind;
	}
}
