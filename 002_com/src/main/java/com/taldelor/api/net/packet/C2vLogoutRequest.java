package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15503 <br>
 * 语音服务器登出: 语音房间号(整型) <br>
 */
public final class C2vLogoutRequest extends Packet {

    private long voiceRoomId;

    public C2vLogoutRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15503.
        super(15503, xor_type, true);
    }

    public final void setVoiceRoomId(long voiceRoomId) {
        this.voiceRoomId = voiceRoomId;
    }

    @Override
    public final byte[] encode() {
        getBuffer().putInt((int) voiceRoomId);
        return super.encode();
    }
}
