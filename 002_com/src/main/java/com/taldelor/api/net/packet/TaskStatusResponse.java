/*
 * Decodes a task status reply with the same fields and order as TaskStatusPacket, except that the
 * sequence id is read with readInt rather than readLong. The two layouts are therefore not
 * interchangeable. Every field has a public getter and a private setter filled only by decode.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.MessageType;

/**
 * 任务状态应答包
 * 
 */
public final class TaskStatusResponse extends Packet {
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
	
	private TaskStatusResponse(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

	public TaskStatusResponse() {
	}

	private TaskStatusResponse(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	public TaskStatusResponse(int size, EncryptType encryptType, boolean mutilPacket) {
		// Uses the fixed type 15308. size and mutilPacket are ignored, and the multi-packet flag
		// is always false.
		super(15308, encryptType, false);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		// The readInt result is stored in a long field, so getSeqId returns long here as it does
		// in TaskStatusPacket.
		this.setSeqId(this.readInt());
		try {
			// An invalid ordinal is caught and stored as UNKOWN, and decoding continues with the
			// label because the byte is already consumed.
			this.setKind(MessageType.values()[this.readUnsignedByte()]);
		}
		catch (Exception ex) {
			this.setKind(MessageType.UNKOWN);
		}
		this.setLabel(this.readString());
		this.setStartTime(this.readInt());
		// The unsigned short is read before readBytes and sets how many payload bytes come before
		// the end time.
		this.setPayload(this.readBytes(this.readUnsignedShort()));
		this.setEndTime(this.readLong());

		return this;
	}

	public final long getSeqId() {
		return this.seqId;
	}

	private void setSeqId(long seqId) {
		this.seqId = seqId;
	}

	public final MessageType getKind() {
		return this.kind;
	}

	private void setKind(MessageType kind) {
		this.kind = kind;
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
}
