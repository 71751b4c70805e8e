/*
 * A bare Packet subclass: it declares nothing and overrides nothing, and each of its four
 * constructors forwards straight to super.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

public final class EmptyPacket extends Packet {
    private EmptyPacket(int cmd, int code, EncryptType xor_type, boolean request) {
        super(cmd, code, xor_type, request);
    }

    /**
     * Public no-argument entry point; the type, code and buffer variants stay private.
     */
    public EmptyPacket() {
        super();
    }

    private EmptyPacket(int cmd, EncryptType xor_type, boolean request, int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    private EmptyPacket(int cmd, EncryptType xor_type, boolean request) {
        super(cmd, xor_type, request);
    }
}
