package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

import java.nio.BufferUnderflowException;

/**
 * 二进制消息返回<br>
 * 类型:15507<br>
 * 备注:动态长度<br>
 * 数据长度 整型<br>
 * 数据内容 字节集<br>
 * 序号 长整型<br>
 * 服务器时间<br>
 */
public final class BinaryDataReply extends Packet {
    private long serverTime;// 服务器时间
    private long sequence;// 序号
    private int length;// 数据长度
    private byte[] payload;// 数据内容

    private BinaryDataReply(int cmd, int code, EncryptType xor_type,
                            boolean request) {
        super(cmd, code, xor_type, request);
    }

    public BinaryDataReply() {
        super();
    }

    private BinaryDataReply(int cmd, EncryptType xor_type, boolean request,
                            int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public BinaryDataReply(int bufferSize, EncryptType xor_type,
                           boolean request) {
        // The arguments are not used; the type is always 15507 and the packet is built as a reply.
        super(15507, xor_type, false);
    }

    @Override
    public final Packet2 decode() {
        super.decode();
        // This first integer is stored but not used to size the payload.
        length = readInt();
        // The payload size comes from this second integer.
        int size = readInt();
        // A negative size, or one larger than the bytes left, is rejected before any allocation.
        // For example, size 100 with 40 bytes remaining throws.
        if (size < 0 || size > getBuffer().remaining()) {
            throw new BufferUnderflowException();
        }
        payload = readBytes(size);
        sequence = readLong();
        // The server time is unsigned 32-bit and widened into a long.
        serverTime = readUnsignedInt();
        return this;
    }

    /**
     * @return the serverTime
     */
    public final long getServerTime() {
        return serverTime;
    }

    /**
     * @return the sequence
     */
    public final long getSessionId() {
        return sequence;
    }

    /**
     * @return the length
     */
    public final int getVoiceRoomId() {
        return length;
    }

    /**
     * @return the payload
     */
    public final byte[] getPayload() {
        return payload;
    }

    /**
     * @param serverTime the serverTime to set
     */
    private void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * @param sequence the sequence to set
     */
    public final void setSessionId(long sequence) {
        this.sequence = sequence;
    }

    /**
     * @param length the length to set
     */
    private void setVoiceRoomId(int length) {
        this.length = length;
    }

    /**
     * @param payload the payload to set
     */
    private void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
