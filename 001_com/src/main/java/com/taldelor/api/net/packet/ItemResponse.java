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
	private MessageType type4;
	private long count;
	private byte[] payload;
	private long timestamp3;

	public ItemResponse() {}

	public ItemResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15202, type, false, rawData);
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		name = readByteString();
		// An out-of-range type index maps to UNKOWN rather than failing.
		try {
			type4 = MessageType.allValues()[readUnsignedByte()];
		} catch (Exception e) {
			type4 = MessageType.UNKOWN;
		}

		if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
			count = readInt();
		}else {
			count = readLong();
		}
		// The length of the payload is an unsigned short, so it is 65535 bytes or fewer.
		payload = readBytes(readUnsignedShort());
		timestamp3 = readLong();
		return this;
	}

	public String getName4() {
		return name;
	}

	public MessageType getType3() {
		return type4;
	}

	public long getCount() {
		return count;
	}

	public byte[] getPayload() {
		return payload;
	}

	public long getTimestamp3() {
		return timestamp3;
	}
}
