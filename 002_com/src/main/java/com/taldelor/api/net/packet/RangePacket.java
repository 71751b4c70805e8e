package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * RangePacket
 * 
 */
public final class RangePacket extends Packet {
	private long	roomId;
	private long	micSessionId;
	
	private RangePacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    public RangePacket(){}

    private RangePacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    public RangePacket(int size, EncryptType encryptType, boolean mutilPacket) {
        super(15316, encryptType, false);
    }

	@Override
	public final Packet2 decode() {
		super.decode();
		// The room id is a 4-byte int and the mic session id an 8-byte long. Both land in long fields, and
		// the read order must match the sender.
		this.setRoomId((long) this.readInt());
		this.setMicSessionId(this.readLong());

		return this;
	}

	public final long getRoomId() {
		return this.roomId;
	}

	private void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public final long getMicSessionId() {
		return this.micSessionId;
	}

	private void setMicSessionId(long micSessionId) {
		this.micSessionId = micSessionId;
	}
}
