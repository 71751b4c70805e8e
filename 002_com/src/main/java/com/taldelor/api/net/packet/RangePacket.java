package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * RangePacket
 * 
 */
public final class RangePacket extends Packet {
	private long	offset2;
	private long	length2;
	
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
		// The offset is a 4-byte int and the length an 8-byte long. Both land in long fields, and
		// the read order must match the sender.
		this.setOffset((long) this.readInt());
		this.setLength(this.readLong());

		return this;
	}

	public final long getOffset2() {
		return this.offset2;
	}

	private void setOffset(long offset2) {
		this.offset2 = offset2;
	}

	public final long getLength2() {
		return this.length2;
	}

	private void setLength(long length2) {
		this.length2 = length2;
	}
}
