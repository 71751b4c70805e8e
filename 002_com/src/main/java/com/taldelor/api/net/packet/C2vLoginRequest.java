package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.utils.StringUtil;

/**
 * 类型:15501 <br>
 * 语音服务器登录: 协议版本(一字节), 用户名, appkey, 令牌(两字节长度), 语音房间号(整型), 会话号(长整型) <br>
 */
public final class C2vLoginRequest extends Packet {

    private int version;
    private String username;
    private String appKey;
    private byte[] token;
    private long voiceRoomId;
    private long session;

    public C2vLoginRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15501.
        super(15501, xor_type, true);
    }

    /**
     * The token and voice room id come from the room's voice server notice, the session from the
     * chat server login.
     */
    public final void setLoginInfo(int version, String username, String appKey, byte[] token, long voiceRoomId,
                                   long session) {
        this.version = version;
        this.username = username;
        this.appKey = appKey;
        this.token = token == null ? new byte[0] : token;
        this.voiceRoomId = voiceRoomId;
        this.session = session;
    }

    @Override
    public final byte[] encode() {
        getBuffer().put((byte) version);
        byte[] b = StringUtil.encode(username);
        getBuffer().put((byte) b.length);
        getBuffer().put(b);
        b = StringUtil.encode(appKey);
        getBuffer().put((byte) b.length);
        getBuffer().put(b);
        getBuffer().putShort((short) token.length);
        getBuffer().put(token);
        getBuffer().putInt((int) voiceRoomId);
        getBuffer().putLong(session);
        return super.encode();
    }
}
