/*
 * Defines an acknowledgement packet with no body fields, so Packet does all encoding and decoding.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 应答包
 * 
 */
public final class AckPacket extends Packet {
	/**
	 * Ignores sessionId, type and mutilPacket, passes 15005 and 15004 to Packet, forwards
	 * encryptType and always sets the multi-packet flag to false.
	 */
	public AckPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(15005, 15004, encryptType, false);
	}

	public AckPacket() {
	}

	private AckPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	private AckPacket(int type, EncryptType encryptType, boolean mutilPacket) {
		super(type, encryptType, mutilPacket);
	}
}
