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
	private MessageType type3;
	private String host;
	private long count;
	private byte[] payload;
	private long timestamp2;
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
		// An unknown message index becomes UNKOWN so that decoding can carry on.
		try {
			type3 = MessageType.allValues()[readUnsignedByte()];
    } catch (Exception e) {
    	type3 = MessageType.UNKOWN;
    }
		
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			host = readByteString();
		}else {
			address = readByteString();
			// host is the part before the first colon, so "a:80" gives "a". Only the non-header
			// branch sets address.
			String[] components = address.split(":");
			try {
				host = components[0];
			}catch(Exception e) {
				host = address;
			}
		}
		
		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			count = readInt();
		}else {
			count = readLong();
		}
		// The payload length is an unsigned short, so at most 65535 bytes.
		payload = readBytes(readUnsignedShort());
		timestamp2 = readLong();
		return this;
	}
	public long getCode() {
		return code;
	}
	public MessageType getType2() {
		return type3;
	}
	public String getHost() {
		return host;
	}
	public long getCount() {
		return count;
	}
	public byte[] getPayload() {
		return payload;
	}
	public long getTimestamp2() {
		return timestamp2;
	}
	public String getAddress() {
		return address;
	}
}
