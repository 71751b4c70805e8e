package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 返回的 token 与状态信息 <br>
 * 类型:15201 <br>
 * 服务器回应:15200 <br>
 * 备注:动态长度 <br>
 * 状态不为 0 时不再读取后续字段 <br>
 */
public final class SessionInfo extends Packet {

    private int status;// 状态 0:成功
    private long expireTime;// 过期时间
    private long timeLeft;// 剩余时间
    private String token;

    public SessionInfo(int cmd, int code, EncryptType xor_type,
                        boolean request) {
        // The arguments are not used; this packet always gets type 15201 and server code 15200,
        // and is built as a reply.
        super(15201, 15200, xor_type, false);
    }

    public SessionInfo() {
        super();
    }

    private SessionInfo(int cmd, EncryptType xor_type, boolean request,
                        int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    private SessionInfo(int cmd, EncryptType xor_type, boolean request) {
        super(cmd, xor_type, request);
    }

    @Override
    public final Packet2 decode() {
        // The header is read first so the reads below start at the body.
        super.decode();
        // Field order is token, status, then expiry. Changing it breaks decoding.
        token = readString();
        status = readInt();
        // A non-zero status ends the body, so expireTime and timeLeft stay 0.
        if (status != 0)
            return this;
        expireTime = readLong();
        // 剩余时间为可选字段
        if (getBuffer().hasRemaining()) {
            // Read as an unsigned 32-bit value into a long, so 0xFFFFFFFF becomes 4294967295, not
            // -1.
            timeLeft = readUnsignedInt();
        }
        return this;
    }

    /**
     * @return the token
     */
    private String getToken() {
        return token;
    }

    /**
     * @param token the token to set
     */
    private void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the status
     */
    public final int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the expireTime
     */
    public final long getExpireTime() {
        return expireTime;
    }

    /**
     * @param expireTime the expireTime to set
     */
    private void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * @return the timeLeft
     */
    public final long getTimeLeft() {
        return timeLeft;
    }

    /**
     * @param timeLeft the timeLeft to set
     */
    private void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
