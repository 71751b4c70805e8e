/*
 * Decodes an authentication reply and exposes it through base-class accessors: getName returns the
 * fixed string read with length 16, getHeaderLength the unsigned short, and getKey the 32 bytes,
 * which setKey may replace.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.model.PacketType;

/**
 * 15001 
 */
public final class AuthResponse extends Packet {
	private int kind;
	private String code;
	private int level;
	private byte[] salt;
	private String name;

	public AuthResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15001, 15000, type, false, rawData);
	}
	public AuthResponse() {
	}
	@Override
	public Sendable decrypt() {
		super.decrypt();
		// Read with get() rather than readUnsignedByte, so a stored byte of 0xFF gives -1, not
		// 255.
		kind = getBuffer().get();
		code = readFixedString(16);
		level = readUnsignedShort();
		salt = readBytes(32);
		name = readByteString();
		return this;
	}

	public int getKind() {
		return kind;
	}

	@Override
	public String getName() {
		return code;
	}

	@Override
	public int getHeaderLength() {
		return level;
	}

	@Override
	public byte[] getKey() {
		return salt;
	}

	@Override
	public void setKey(byte[] key) {
		salt = key;
	}
	public String getName2() {
		return name;
	}
}
