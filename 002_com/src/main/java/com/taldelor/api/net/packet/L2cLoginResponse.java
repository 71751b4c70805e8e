package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15001 <br>
 * 平台登录回应: 结果(一字节), 成功时再有会话号(长整型), 聊天服务器地址, 端口(两字节), 密钥(两字节长度),
 * 接口地址 <br>
 */
public final class L2cLoginResponse extends Packet {

    private int result;
    private long session;
    private String chatHost;
    private int chatPort;
    private byte[] sessionKey;
    private String apiDomain;

    public L2cLoginResponse(int cmd, int code, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15001 with server code 15000.
        super(15001, 15000, xor_type, false);
    }

    @Override
    public final Packet2 decode() {
        super.decode();
        result = readUnsignedByte();
        // A failed login carries only the result.
        if (result != 0) {
            return this;
        }
        session = readLong();
        chatHost = readString();
        chatPort = readUnsignedShort();
        sessionKey = readBytes(readUnsignedShort());
        apiDomain = readString();
        return this;
    }

    /**
     * 0 on success, otherwise the server's error code.
     */
    public final int getResult() {
        return result;
    }

    public final long getSession() {
        return session;
    }

    public final String getChatHost() {
        return chatHost;
    }

    public final int getChatPort() {
        return chatPort;
    }

    /**
     * Key for the chat server's encrypted packets and for the HTTP requests.
     */
    public final byte[] getSessionKey() {
        return sessionKey;
    }

    public final String getApiDomain() {
        return apiDomain;
    }
}
