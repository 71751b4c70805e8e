/*
 * Decodes a status byte, two longs stored as base and startTime, and an optional trailing int
 * duration. status, startTime and duration have public getters, while base has only private
 * accessors.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 任务统计包
 * 
 */
public final class TimedStatusPacket extends Packet {
    /** 任务类型 */
    private int  status;
    /** 开始时间 */
    private long base;
    private long startTime;
    /** 参数 */
    private long duration;
	
	public TimedStatusPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		// Passes 15403 and 15402 to Packet, ignoring sessionId, type and mutilPacket, and forwards
		// only encryptType.
		super(15403, 15402, encryptType, false);
	}

	public TimedStatusPacket() {
	}

	private TimedStatusPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private TimedStatusPacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		this.setStatus(this.readUnsignedByte());
		this.setBase(this.readLong());
		this.setStartTime(this.readLong());
		// duration is read only if bytes remain after startTime. Otherwise it keeps its default 0,
		// so a body that ends early still decodes, but a sent 0 looks the same as a missing one.
		if (this.getBuffer().hasRemaining()) {
			this.setDuration(this.readInt());
		}

		return this;
	}

	public final int getStatus() {
		return this.status;
	}

	private void setStatus(int status) {
		this.status = status;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	private long getBase() {
		return this.base;
	}

	private void setBase(long base) {
		this.base = base;
	}

	public final long getDuration() {
		return this.duration;
	}

	private void setDuration(long duration) {
		this.duration = duration;
	}
}
