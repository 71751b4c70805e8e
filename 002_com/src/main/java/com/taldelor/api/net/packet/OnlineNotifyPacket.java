package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15505 <br>
 * 语音服务器保活通知: 保活数据 <br>
 */
public final class OnlineNotifyPacket extends Packet {

    private byte[] data;

    public OnlineNotifyPacket(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15505 and no reply is awaited.
        super(15505, xor_type, false);
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public final byte[] encode() {
        // Without keep-alive data the notice goes out with an empty body.
        if (data != null) {
            getBuffer().put(data);
        }
        return super.encode();
    }
}
