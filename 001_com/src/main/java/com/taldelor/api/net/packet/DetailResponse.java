/*
 * Decodes a message record: a header-width code, a message type, a host, a send time, a payload
 * with a two-byte length and a long message id.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15308 
 */
public final class DetailResponse extends Packet {
	private long code;
	private MessageType messageType;
	private String host;
	private long sendTime;
	private byte[] payload;
	private long messageId;
	private String address;

	public DetailResponse() {
	}
	public DetailResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15308, type, false, rawData);
	}
	@Override
	public Sendable decrypt() {
		super.decrypt();
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			code = readInt();
		}else {
			code = readLong();
		}
		try {
			// An index beyond allValues() is caught and yields UNKOWN; the type byte is already
			// consumed, so later fields stay aligned.
			messageType = MessageType.allValues()[readUnsignedByte()];
    } catch (Exception e) {
    	messageType = MessageType.UNKOWN;
    }
		
		// Only without the header is the address kept and split; with the header, address stays
		// null and getAddress returns null.
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			host = readByteString();
		}else {
			address = readByteString();
			String[] components = address.split(":");
			try {
				// split drops trailing empty strings, so "alpha:80" gives host "alpha", while ":"
				// yields an empty array and the catch sets host to ":".
				host = components[0];
			}catch(Exception e) {
				host = address;
			}
		}
		
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			sendTime = readInt();
		}else {
			sendTime = readLong();
		}
		payload = readBytes(readUnsignedShort());
		messageId = readLong();
		return this;
	}
	public long getCode() {
		return code;
	}
	public MessageType getMessageType() {
		return messageType;
	}
	public String getHost() {
		return host;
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
	public String getAddress() {
		return address;
	}
}
