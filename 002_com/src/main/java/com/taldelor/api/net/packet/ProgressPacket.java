/*
 * Decodes an int timestamp, a mode byte and a long value in that fixed order. Unlike
 * ExtendedStatsPacket, it has no optional trailing field.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 当前排名请求包
 * 
 */
public final class ProgressPacket extends Packet {
    private long timestamp5;
    /** 排名类型 */
    private int  mode;
    /** 最佳成绩 */
    private long value;
	
	/**
	 * Passes 15310 and 15309 to Packet, ignoring sessionId, type and mutilPacket, and always sets
	 * the multi-packet flag to false.
	 */
	public ProgressPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15310, 15309, encryptType, false);
	}

	public ProgressPacket() {
	}

	private ProgressPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private ProgressPacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		// The timestamp goes into a field with only private accessors, so callers see just mode
		// and value.
		this.setTimestamp5(this.readInt());
		this.setMode(this.readUnsignedByte());
		this.setValue(this.readLong());

		return this;
	}

	private long getTimestamp5() {
		return this.timestamp5;
	}

	private void setTimestamp5(long timestamp5) {
		this.timestamp5 = timestamp5;
	}

	public final int getMode() {
		return this.mode;
	}

	private void setMode(int mode) {
		this.mode = mode;
	}

	public final long getValue() {
		return this.value;
	}

	private void setValue(long score) {
		this.value = score;
	}
}
