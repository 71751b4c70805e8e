package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15506 <br>
 * 房间实时语音数据: 房间号(整型), 语音房间号(整型), 麦会话号(长整型), 帧数(一字节), 数据长度(两字节), 数据 <br>
 */
public final class C2vRoomSendVoiceRequest extends Packet {

    private long roomId;
    private long voiceRoomId;
    private long micSessionId;
    private int frames;
    private byte[] data;
    private int dataStart;
    private int dataLength;

    public C2vRoomSendVoiceRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15506, and no reply is awaited.
        super(15506, xor_type, false);
    }

    public final void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * frames is the number of 20 ms frames in the chunk. The range dataStart to dataStart plus
     * dataLength must lie inside data.
     */
    public final void setVoiceData(long voiceRoomId, long micSessionId, int frames, byte[] data, int dataStart,
                                   int dataLength) {
        this.voiceRoomId = voiceRoomId;
        this.micSessionId = micSessionId;
        this.frames = frames;
        this.data = data;
        this.dataStart = dataStart;
        this.dataLength = dataLength;
    }

    @Override
    public final byte[] encode() {
        getBuffer().putInt((int) roomId);
        getBuffer().putInt((int) voiceRoomId);
        getBuffer().putLong(micSessionId);
        getBuffer().put((byte) frames);
        getBuffer().putShort((short) dataLength);
        getBuffer().put(data, dataStart, dataLength);
        return super.encode();
    }
}
