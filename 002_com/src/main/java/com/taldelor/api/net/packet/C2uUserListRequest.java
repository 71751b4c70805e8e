package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15304 <br>
 * 房间用户列表: 房间号(整型), 页码(一字节) <br>
 */
public final class C2uUserListRequest extends Packet {

    private long roomId;
    private byte page;

    public C2uUserListRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15304.
        super(15304, xor_type, true);
    }

    public final void setRoomAndPage(long roomId, byte page) {
        this.roomId = roomId;
        this.page = page;
    }

    @Override
    public final byte[] encode() {
        getBuffer().putInt((int) roomId);
        getBuffer().put(page);
        return super.encode();
    }
}
