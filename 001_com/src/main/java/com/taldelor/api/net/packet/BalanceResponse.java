/*
 * Decodes rank and balance, then an expiry long that is present only when rank is 0.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.model.PacketType;

/**
 * 15336 
 */
public final class BalanceResponse extends Packet {
	private int rank;
	private long balance;
	private long expireTime;
	
	public BalanceResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15336, 15335,type, false, rawData);
	}

	public BalanceResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		rank = readUnsignedByte();
		balance = readLong();
		// A nonzero rank means no expiry field follows, so expireTime is set to 0 instead of being
		// read; for rank 2, decoding stops after the balance.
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
