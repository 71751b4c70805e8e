package com.taldelor.api.bean;

import java.io.Serializable;

/**
 * A chat message from a sender to a target. The record id is given by the server once the message
 * is sent or received; until then it is null.
 */
public class TaldelorMessage implements Serializable {

	private static final long serialVersionUID = 4011525412893562913L;

	/**
	 * messageID is fixed at construction and has no setter, while recordID is the server's id and
	 * is set later.
	 */
	private String messageID;
	private long createTime;
	/**
	 * target and sender are fixed at construction; there are no setters for them.
	 */
	private TaldelorTargetable target;
	private TaldelorUser sender;
	private String recordID;
	private byte[] extraData;

	public TaldelorMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		this.messageID = messageID;
		this.createTime = createTime;
		this.target = target;
		this.sender = sender;
	}

	public final String getMessageID() {
		return messageID;
	}

	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final TaldelorTargetable getTarget() {
		return target;
	}

	public final TaldelorUser getSender() {
		return sender;
	}

	public final String getRecordID() {
		return recordID;
	}

	public final void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	/**
	 * Extra bytes sent along with the message; null when there are none.
	 */
	public final byte[] getExtraData() {
		return extraData;
	}

	/**
	 * Keeps the caller's array itself, without copying; pass null for none.
	 */
	public final void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
}
