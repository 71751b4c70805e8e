/*
 * Decodes balance and rank, whose order and width depend on the protocol header, then an expiry
 * long present only for rank 0.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15301 
 */
public final class CountResponse extends Packet {
	private int rank;
	private long balance;
	private long expireTime;

	public CountResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15301, 15300,type, false, rawData);
	}
	public CountResponse() {
	}
	@Override
	public Sendable decrypt() {
		super.decrypt();
		// With the header, balance comes first as an int; otherwise rank comes first and balance
		// is a long, so swapping these branches misreads every later field.
		if (Arrays.equals(ProtocolHeaders.protocolHeader,rawData)) {
			balance = readInt();
			rank = readUnsignedByte();
			
		}else {
			rank = readUnsignedByte();
			balance = readLong();
		}
		
		if (rank != 0) {
			expireTime = 0;
		} else {
			expireTime = readLong();
		}
		return this;
	}
	public long getBalance() {
		return balance;
	}
	public int getRank() {
		return rank;
	}
	public long getExpireTime() {
		return expireTime;
	}
}
