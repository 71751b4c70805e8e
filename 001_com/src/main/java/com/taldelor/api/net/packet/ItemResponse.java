/*
 * Decodes an incoming message: a sender name, a message type, a send time whose width follows the
 * protocol header, a payload and a long message id.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15202 
 */
public final class ItemResponse extends Packet {
	private String name;
	private MessageType messageType;
	private long sendTime;
	private byte[] payload;
	private long messageId;

	public ItemResponse() {}

	public ItemResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15202, type, false, rawData);
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		name = readByteString();
		try {
			// An unknown type index falls back to UNKOWN after the byte is read, so the send time
			// is still read from the right place.
			messageType = MessageType.allValues()[readUnsignedByte()];
		} catch (Exception e) {
			messageType = MessageType.UNKOWN;
		}

		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			sendTime = readInt();
		}else {
			sendTime = readLong();
		}
		// The length is an unsigned short, so a payload holds at most 65535 bytes.
		payload = readBytes(readUnsignedShort());
		messageId = readLong();
		return this;
	}

	public String getSender() {
		return name;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public byte[] getPayload() {
		return payload;
	}

	public long getMessageId() {
		return messageId;
	}
}
