/*
 * Declares a server handshake request packet that adds no fields and no decode override, leaving
 * all body handling to Packet.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 服务端握手请求
 */
public final class ServerHelloRequest extends Packet {
    private ServerHelloRequest(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
        super(sessionId, type, encryptType, mutilPacket);
    }

    /**
     * Outside code can create one only through this no-argument constructor, because the other
     * constructors are private.
     */
    public ServerHelloRequest() {
    }


    private ServerHelloRequest(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }


    private ServerHelloRequest(int type, EncryptType encryptType, boolean mutilPacket) {
        super(type, encryptType, mutilPacket);
    }
}
