/*
 * Decodes a level byte followed by an int score. The score has no getter of its own and is reached
 * through the overridden getTimestamp and setTimestamp.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

public final class LevelScorePacket extends Packet {
	/** 级别 */
	private int	level;
	/** 分数 */
	private long	score;
	
	/**
	 * Passes 15003 and 15002 to Packet, ignoring the given sessionId, type and multi-packet flag.
	 */
	public LevelScorePacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15003, 15002, encryptType, false);
	}

	public LevelScorePacket() {
	}

	private LevelScorePacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private LevelScorePacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		this.setLevel(this.readUnsignedByte());
		this.score = this.readInt();

		return this;
	}

	public final int getLevel() {
		return this.level;
	}

	private void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Code that calls getTimestamp on this packet, even through a Packet reference, receives the
	 * score.
	 */
	@Override
	public final long getTimestamp() {
		return this.score;
	}

	@Override
	public final void setTimestamp(long score) {
		this.score = score;
	}
}
