/*
 * Adds nothing to the buffer, so the encoded packet is only what the superclass writes.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * Packet that carries only the header.
 */
public final class SyncMsg extends Packet {

    public SyncMsg() {
    }

    public SyncMsg(int connectToken, PacketType packetType, boolean isFragmentation, byte[] fragment) {
        // connectToken and isFragmentation are ignored; the flag passed on is always true.
        super(0x3A9C, packetType, true, fragment);
    }

    @Override
    public final byte[] encode() {
        return super.encode();
    }
}
