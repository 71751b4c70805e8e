/*
 * Writes a fixed all-zero body into the inherited buffer, then hands off to the superclass encode
 * to finish the packet.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.keepalive.ChatConnection;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * Packet with a zero message id, zero type and no data.
 */
public final class EmptyMsg extends Packet {

    public EmptyMsg() {
    }

    public EmptyMsg(int connectToken, PacketType packetType, boolean isFragmentation, byte[] fragment) {
        // connectToken and isFragmentation are not passed on; super always gets 0x3bd0 and false.
        super(0x3bd0, packetType, false, fragment);
    }

    @Override
    public final byte[] encode() {
        // The id is 4 bytes wide when rawData matches the legacy header, and 8 bytes otherwise.
        if (Arrays.equals(ChatConnection.legacyHeader, this.rawData)) {
            this.getBuffer().putInt(0);
        } else {
            this.getBuffer().putLong(0x0L);
        }
        this.getBuffer().put((byte)0);
        this.getBuffer().put((byte)0);
        this.getBuffer().put(new byte[0], 0, 0);
        return super.encode();
    }
}
