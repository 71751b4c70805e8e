/*
 * Decodes an int timestamp, a mode byte, a long value and an optional trailing int extra. The
 * fields are read strictly in that order. The extra is read only while the buffer still has bytes,
 * so a body with or without it decodes.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 当前排名请求包
 * 
 */
public final class ExtendedStatsPacket extends Packet {
    private long timestamp4;
    /** 排名类型 */
    private int  mode;
    /** 最佳成绩 */
    private long value;
    /** 额外参数 */
    private long extra;
	
	/**
	 * Passes 15307 and 15306 to Packet, ignoring sessionId, type and mutilPacket.
	 */
	public ExtendedStatsPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15307, 15306, encryptType, false);
	}

	public ExtendedStatsPacket() {
	}

	private ExtendedStatsPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private ExtendedStatsPacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		this.setTimestamp4(this.readInt());
		this.setMode(this.readUnsignedByte());
		this.setValue(this.readLong());
		// When the body ends after the value, extra keeps its default 0, so callers cannot tell a
		// missing extra from a sent 0.
		if (this.getBuffer().hasRemaining()) {
			this.setExtra(this.readInt());
		}

		return this;
	}

	/**
	 * The timestamp has only private accessors and is not exposed to callers.
	 */
	private long getTimestamp2() {
		return this.timestamp4;
	}

	private void setTimestamp4(long timestamp4) {
		this.timestamp4 = timestamp4;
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

	public final long getExtra() {
		return this.extra;
	}

	private void setExtra(long extra) {
		this.extra = extra;
	}
}
