/*
 * Declares a notice packet with no fields and no decode override, so all body handling is left to
 * Packet.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * NoticePacket
 * 
 */
public final class NoticePacket extends Packet {

	private NoticePacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

    /**
     * This no-argument constructor is the only public one; the other three are private.
     */
    public NoticePacket(){}

    private NoticePacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    private NoticePacket(int type, EncryptType encryptType, boolean mutilPacket) {
        super(type, encryptType, mutilPacket);
    }
}
