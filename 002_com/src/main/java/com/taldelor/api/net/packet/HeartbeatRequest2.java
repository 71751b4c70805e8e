/*
 * Declares a heartbeat request packet that adds no fields and no decode override, so Packet does
 * all reading and writing.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 心跳请求
 */
public final class HeartbeatRequest2 extends Packet {
    private HeartbeatRequest2(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
        super(sessionId, type, encryptType, mutilPacket);
    }

    /**
     * Outside code can create one only through this no-argument constructor, because the other
     * constructors are private.
     */
    public HeartbeatRequest2() {
    }


    private HeartbeatRequest2(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }


    private HeartbeatRequest2(int type, EncryptType encryptType, boolean mutilPacket) {
        super(type, encryptType, mutilPacket);
    }
}
