/*
 * Decodes a notification made of a NotifyType chosen by ordinal, a counted list of int values and
 * a counted list of strings. Each list has its own count byte, and the array is allocated to that
 * size before the loop fills it.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.NotifyType;

public final class MultiValuePacket extends Packet {
	/** 通知类型 */
	private NotifyType	kind;
	/** 通知参数 */
	private long[]		counters;
	/** 玩家名称 */
	private String[]	names;
	
	private MultiValuePacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    public MultiValuePacket(){}

    private MultiValuePacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    public MultiValuePacket(int size, EncryptType encryptType, boolean mutilPacket) {
        // Uses the fixed type 15101 and forwards only encryptType, always with the multi-packet
        // flag false.
        super(15101, encryptType, false);
    }

	@Override
	public final Packet2 decode() {
		super.decode();
		try {
			// A byte that is not a valid ordinal throws at the array index. The handler prints the
			// trace, sets UNKOWN_NOTIFY and returns at once, so counters and names stay null and
			// the rest of the body is not read.
			this.setKind(NotifyType.values()[this.readUnsignedByte()]);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.setKind(NotifyType.UNKOWN_NOTIFY);
			return this;
		}

		// For example, a count byte of 2 followed by two ints gives a counters array of length 2.
		this.counters = new long[this.readUnsignedByte()];
		for (int i = 0; i < counters.length; i++) {
			this.counters[i] = this.readInt();
		}

		this.names = new String[this.readUnsignedByte()];
		for (int i = 0; i < names.length; i++) {
			this.names[i] = this.readString();
		}

		return this;
	}

	public final NotifyType getKind() {
		return this.kind;
	}

	private void setKind(NotifyType kind) {
		this.kind = kind;
	}

	public final long[] getCounters() {
		return this.counters;
	}

	private void setCounters(long[] counters) {
		this.counters = counters;
	}

	public final String[] getNames() {
		return this.names;
	}

	private void setNames(String[] names) {
		this.names = names;
	}
}
