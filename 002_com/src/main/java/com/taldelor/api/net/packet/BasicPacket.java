/*
 * Packet subclass with no fields or encode/decode overrides of its own; all four constructors pass
 * their arguments straight to Packet.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

public final class BasicPacket extends Packet {
    private BasicPacket(int cmd, EncryptType xor_type, boolean request) {
        super(cmd, xor_type, request);
    }

    private BasicPacket(int cmd, int code, EncryptType xor_type, boolean request) {
        super(cmd, code, xor_type, request);
    }

    private BasicPacket(int cmd, EncryptType xor_type, boolean request, int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    /**
     * Being the one public constructor, this no-argument form is how outside code creates the
     * packet.
     */
    public BasicPacket() {
        super();
    }
}
