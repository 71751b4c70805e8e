package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 当前分数请求包
 * 
 */
public final class ScorePacket extends Packet {
    private long roomId;
    /** 排名类型 */
    private int  mode;
    /** 最佳成绩 */
    private long value;
	
	/**
	 * The arguments are not used. The base always receives 15301 and 15300 as its first two
	 * values, and mutilPacket false.
	 */
	public ScorePacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15301, 15300, encryptType, false);
	}

	public ScorePacket() {
	}

	private ScorePacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private ScorePacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		// The room id is a 4-byte int widened to long. The mode byte must be read before the
		// branch below, because the branch depends on it.
		this.setRoomId(this.readInt());
		this.setMode(this.readUnsignedByte());
		// the value is only present when the mode is 0
		if (this.mode != 0) {
			// This reset means a reused instance does not keep a value from an earlier decode.
			this.value = 0;
		}
		else {
			this.setValue(this.readLong());
		}

		return this;
	}

	public final long getRoomId() {
		return this.roomId;
	}

	private void setRoomId(long roomId) {
		this.roomId = roomId;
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
