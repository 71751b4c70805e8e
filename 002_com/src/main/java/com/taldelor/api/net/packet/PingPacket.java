/*
 * Declares a heartbeat packet with no body fields and no decode override, so Packet does all
 * encoding and decoding.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 心跳包
 */
public final class PingPacket extends Packet {
    private PingPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
        super(sessionId, type, encryptType, mutilPacket);
    }

    /**
     * This is the only public constructor, and it takes no arguments; the rest are private.
     */
    public PingPacket() {
    }


    private PingPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }


    private PingPacket(int type, EncryptType encryptType, boolean mutilPacket) {
        super(type, encryptType, mutilPacket);
    }
}
