/*
 * Decodes a value and a count from a packet body. Only the value has a public getter; count is
 * kept behind private accessors.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 分数变化包
 * 
 */
public final class CounterPacket extends Packet {
    /** 通知参数 */
    private long value;
    /** 通知个数 */
    private int  count;
	
	/**
	 * Passes 15303 and 15302 to Packet whatever sessionId and type are given, forwards encryptType
	 * and always sets the multi-packet flag to false.
	 */
	public CounterPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15303, 15302, encryptType, false);
	}

	public CounterPacket() {
	}

	private CounterPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private CounterPacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		// The value is a 4-byte int widened to long. It is followed by a count byte stored through
		// setCount.
		this.value = this.readInt();
		this.setCount(this.readUnsignedByte());

		return this;
	}

	public final long getValue() {
		return this.value;
	}

	/**
	 * decode assigns the value field directly and does not call this setter.
	 */
	private void setValue(long nIndex) {
		this.value = nIndex;
	}

	private int getCount() {
		return this.count;
	}

	private void setCount(int count) {
		this.count = count;
	}
}
