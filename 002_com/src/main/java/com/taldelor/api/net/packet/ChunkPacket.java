/*
 * Decodes a chunk of data framed by two offsets and a flags byte. The offsets and data have public
 * getters, while flags stays behind private accessors. The data length comes from a single length
 * byte read just before the data.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * ChunkPacket
 * 
 */
public final class ChunkPacket extends Packet {
	/** 开始位置 */
	private long	startOffset;
	/** 结束位置 */
	private long	endOffset;
	/** 标志位 */
	private int		flags;
	/** 数据 */
	private byte[]	data;
	
	private ChunkPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    public ChunkPacket(){}

    private ChunkPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    /**
     * Uses the fixed type 15313 and forwards only encryptType. size and mutilPacket are not used,
     * and the multi-packet flag is always false.
     */
    public ChunkPacket(int size, EncryptType encryptType, boolean mutilPacket) {
        super(15313, encryptType, false);
    }

	@Override
	public final Packet2 decode() {
		super.decode();
		// Both offsets are 4-byte ints widened to long. The flags byte follows, stored through
		// setFlags, and then the data.
		this.setStartOffset(this.readInt());
		this.setEndOffset(this.readInt());
		this.setFlags(this.readUnsignedByte());
		// The inner readUnsignedByte runs first and gives the length for readBytes. For example, a
		// length byte of 3 makes the data the next three bytes of the body.
		this.setData(this.readBytes(this.readUnsignedByte()));

		return this;
	}

	public final long getStartOffset() {
		return this.startOffset;
	}

	private void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public final long getEndOffset() {
		return this.endOffset;
	}

	private void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	private int getFlags() {
		return this.flags;
	}

	private void setFlags(int flags) {
		this.flags = flags;
	}

	public final byte[] getData() {
		return this.data;
	}

	private void setData(byte[] data) {
		this.data = data;
	}
}
