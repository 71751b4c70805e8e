/*
 * Decodes a response body in decrypt(): a rank byte, two longs, a skipped byte and a short string,
 * kept in fields for the getters.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.model.PacketType;

/**
 * 15323 
 */
public final class AccountInfoResponse extends Packet {
	private int rank;
	private long expireTime;
	private long balance;
	private String label;
	public AccountInfoResponse() {
	}
	public AccountInfoResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15323, type, false, rawData);
	}
	@Override
	public Sendable decrypt() {
		super.decrypt();
		rank = readUnsignedByte();
		expireTime = readLong();
		balance = readLong();
		// This byte is consumed only to keep the read position aligned before the label.
		readUnsignedByte();
		label = readShortString();
		return this;
	}
	public long getBalance() {
		return balance;
	}
	public int getRank() {
		return rank;
	}
	public String getLabel() {
		return label;
	}
}
