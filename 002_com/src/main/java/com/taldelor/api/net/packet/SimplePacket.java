/*
 * Packet subclass without fields or overridden methods; its constructors all hand their arguments
 * to the matching Packet constructor.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

public final class SimplePacket extends Packet {
    private SimplePacket(int cmd, EncryptType xor_type, boolean request) {
        super(cmd, xor_type, request);
    }

    private SimplePacket(int cmd, int code, EncryptType xor_type, boolean request) {
        super(cmd, code, xor_type, request);
    }

    private SimplePacket(int cmd, EncryptType xor_type, boolean request, int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    /**
     * Only this no-argument constructor is public, so other classes cannot pick a type or code
     * when creating one.
     */
    public SimplePacket() {
        super();
    }
}
