package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * ResourcePacket
 * 
 */
public final class ResourcePacket extends Packet {
	/** 开始时间 */
	private long	startTime;
	/** 结束时间 */
	private long	endTime;
	/** 标志 */
	private int		flags;
	
	/**
	 * The arguments are not used. The base always receives 15315 and 15314 as its first two
	 * values, and mutilPacket false.
	 */
	public ResourcePacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15315, 15314, encryptType, false);
	}

    public ResourcePacket(){}

    private ResourcePacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    private ResourcePacket(int type, EncryptType encryptType, boolean mutilPacket) {
        super(type, encryptType, mutilPacket);
    }

	@Override
	public final Packet2 decode() {
		super.decode();
		// The start time is a 4-byte int widened to long, but the end time is a full 8-byte long.
		// The flags byte, stored through setFlags, comes last.
		this.setStartTime(this.readInt());
		this.setEndTime(this.readLong());
		this.setFlags(this.readUnsignedByte());

		return this;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final int getFlags() {
		return this.flags;
	}

	private void setFlags(int flags) {
		this.flags = flags;
	}

	private long getEndTime() {
		return this.endTime;
	}

	private void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
