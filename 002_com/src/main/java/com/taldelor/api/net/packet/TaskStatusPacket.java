/*
 * Decodes a task status record: a long sequence id, a MessageType chosen by ordinal, a string
 * label, an int start time, a payload whose length is an unsigned short, and a long end time.
 * Every field has a public getter and a private setter. The reads must stay in this order because
 * each one starts where the last ended.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.MessageType;

/**
 * 任务状态请求包
 * 
 */
public final class TaskStatusPacket extends Packet {
    /** 请求id */
    private long        seqId;
    /** 请求类型 */
    private MessageType kind;
    /** 标题 */
    private String      label;
    /** 开始时间 */
    private long        startTime;
    /** 状态参数 */
    private byte[]      payload;
    /** 结束时间 */
    private long        endTime;
	
	private TaskStatusPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    public TaskStatusPacket(){}

    private TaskStatusPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    public TaskStatusPacket(int size, EncryptType encryptType, boolean mutilPacket) {
        // Uses the fixed type 15404 and forwards only encryptType, always with the multi-packet
        // flag false.
        super(15404, encryptType, false);
    }

	@Override
	public final Packet2 decode() {
		super.decode();
		this.setSeqId(this.readLong());
		try {
			// A byte outside the MessageType ordinals throws and becomes UNKOWN. Unlike
			// MultiValuePacket, decoding then goes on with the label, because the byte was read
			// before the index failed.
			this.setKind(MessageType.values()[this.readUnsignedByte()]);
		} catch (Exception ex) {
			this.setKind(MessageType.UNKOWN);
		}
		this.setLabel(this.readString());
		this.setStartTime(this.readInt());
		// The length is read first. For example, a length of 4 makes the payload the next four
		// bytes, after which the end time is read.
		this.setPayload(this.readBytes(this.readUnsignedShort()));
		this.setEndTime(this.readLong());

		return this;
	}

	public final MessageType getKind() {
		return this.kind;
	}

	private void setKind(MessageType nType) {
		this.kind = nType;
	}

	public final String getLabel() {
		return this.label;
	}

	private void setLabel(String label) {
		this.label = label;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final byte[] getPayload() {
		return this.payload;
	}

	private void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	private void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final long getSeqId() {
		return this.seqId;
	}

	private void setSeqId(long seqId) {
		this.seqId = seqId;
	}
}
