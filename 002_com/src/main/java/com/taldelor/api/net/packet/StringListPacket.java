/*
 * Decodes a kind byte, a long group id and a counted list of strings, all exposed through public
 * getters. The names are collected into a fresh ArrayList on each decode rather than a fixed-size
 * array.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

import java.util.ArrayList;
import java.util.List;

public final class StringListPacket extends Packet {
	/** 通知类型 */
	private int						kind;
	private long						groupId;
	/** 玩家名称 */
	private List<String>				names;
	
	private StringListPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    public StringListPacket(){}

    private StringListPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    public StringListPacket(int size, EncryptType encryptType, boolean mutilPacket) {
        // Uses the fixed type 15405 and forwards only encryptType. size and mutilPacket are not
        // used.
        super(15405, encryptType, false);
    }

	@Override
	public final Packet2 decode() {
		// Base decoding runs first. The reads below are positional and must keep this order: kind
		// byte, long group id, count byte, then the strings.
		super.decode();
		this.setKind(this.readUnsignedByte());
		this.setGroupId(this.readLong());
		// A new list is made on every decode, so a list taken from an earlier getNames call is not
		// changed by a later decode.
		this.names = new ArrayList<String>();
		// For example, a count of 0 leaves the list empty but not null, and a count of 3 reads
		// three strings.
		int c = this.readUnsignedByte();
		for (int i = 0; i < c; i++) {
			this.names.add(this.readString());
		}

		return this;
	}

	public final long getGroupId() {
		return this.groupId;
	}

	private void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public final int getKind() {
		return this.kind;
	}

	private void setKind(int kind) {
		this.kind = kind;
	}

	public final List<String> getNames() {
		return this.names;
	}

	private void setNames(List<String> names) {
		this.names = names;
	}
}
