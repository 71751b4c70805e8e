/*
 * Decodes an account record from a packet body into fields that callers read through getters.
 * decode first lets Packet consume its own part. It then reads, in strict order, a name with
 * readFixedString(16), an unsigned short level, an avatar with readBytes(32), an int creation
 * time, a rank byte, an int score and a string title. Any change here must be matched on the
 * sending side.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * AccountInfoPacket
 * 
 */
public final class AccountInfoPacket extends Packet {
    /** 玩家名称 */
    private String name2;
    /** 当前等级 */
    private int    level;
    /** 缩略图 */
    private byte[] avatar;
    /** 创建时间 */
    private long   createdAt;
    /** 排名类型 */
    private int    rank;
    /** 最佳成绩 */
    private long   score;
    /** 称号 */
    private String title;
	
	private AccountInfoPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    public AccountInfoPacket(){}

    private AccountInfoPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    /**
     * Builds an outgoing packet with the fixed type 15500 and forwards only encryptType. size and
     * mutilPacket are not used, and the multi-packet flag is always false.
     */
    public AccountInfoPacket(int size, EncryptType encryptType, boolean mutilPacket) {
        super(15500, encryptType, false);
    }

	@Override
	public final Packet2 decode() {
		// Packet's own decode must run first so the reads below start where its part ends.
		super.decode();
		this.name2 = this.readFixedString(16);
		this.level = this.readUnsignedShort();
		// getAvatar hands out this array reference directly, so a caller's changes are seen by the
		// packet.
		this.avatar = this.readBytes(32);
		this.setCreatedAt(this.readInt());
		// The rank byte is stored through setRank into the rank field.
		this.setRank(this.readUnsignedByte());
		this.setScore(this.readInt());
		// The title is read last and has only a private getter, so outside code cannot reach it.
		this.setTitle(this.readString());

		return this;
	}

	public final String getName2() {
		return this.name2;
	}

	public final int getLevel() {
		return this.level;
	}

	public final byte[] getAvatar() {
		return this.avatar;
	}

	public final long getCreatedAt() {
		return this.createdAt;
	}

	private void setCreatedAt(long timestamp) {
		this.createdAt = timestamp;
	}

	public final int getRank() {
		return this.rank;
	}

	private void setRank(int rank) {
		this.rank = rank;
	}

	public final long getScore() {
		return this.score;
	}

	private void setScore(long score) {
		this.score = score;
	}

	private String getTitle() {
		return this.title;
	}

	private void setTitle(String title) {
		this.title = title;
	}
}
