/*
 * Type-15000 request built from eight values that initialize stores and encode writes: a raw
 * session key, a type byte, nickname, text, extra, a flag byte, target and content. Each string
 * goes through StringUtil.encode and out as a one-byte length plus its bytes.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.utils.StringUtil;

/**
 * 发送消息 <br>
 * 类型:15000 <br>
 * 备注:字符串以一个字节的长度开头 <br>
 */
public final class MessageSendRequest extends Packet {

    private static final long serialVersionUID = -4868471992422079929L;
    private byte[] sessionKey;
    private byte type;
    private String nickname;
    private String extra;
    private byte flag;
    private String target;
    private String content;
    private String text;

    public MessageSendRequest() {
        super();
    }

    private MessageSendRequest(int cmd, EncryptType xor_type, boolean request,
                               int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public MessageSendRequest(int bufferSize, EncryptType xor_type,
                              boolean request) {
        super(15000, xor_type, true);
    }

    /**
     * @param sessionKey
     * @param type
     * @param nickname
     * @param text
     * @param extra
     * @param flag
     * @param target
     * @param content
     */
    public final void initialize(byte[] sessionKey, byte type, String nickname,
                           String text, String extra, byte flag, String target, String content) {
        // initialize must run before encode, since encode reads every one of these fields and puts
        // sessionKey directly.
        this.sessionKey = sessionKey;
        this.type = type;
        this.nickname = nickname;
        this.text = text;
        this.extra = extra;
        this.flag = flag;
        this.target = target;
        this.content = content;
    }

    private MessageSendRequest(int cmd, int code, EncryptType xor_type,
                               boolean request) {
        super(cmd, code, xor_type, request);
    }

    @Override
    public final byte[] encode() {
        // clear() is called on the buffer before anything is put, and its return value is printed
        // to standard output.
        System.out.println("linit " + getBuffer().clear());
        // The session key goes out as raw bytes with no length in front, so its size is not
        // recorded in the packet.
        getBuffer().put(sessionKey);
        getBuffer().put(type);
        byte[] tBytes = StringUtil.encode(nickname);
        // The length is cast to a byte, so only its low eight bits are written; a 200-byte string
        // gets the length byte 0xC8.
        getBuffer().put((byte) tBytes.length);
        getBuffer().put(tBytes);
        byte[] cBytes = StringUtil.encode(text);
        getBuffer().put((byte) cBytes.length);
        getBuffer().put(cBytes);
        tBytes = StringUtil.encode(extra);
        getBuffer().put((byte) tBytes.length);
        getBuffer().put(tBytes);
        getBuffer().put(flag);
        tBytes = StringUtil.encode(target);
        getBuffer().put((byte) tBytes.length);
        getBuffer().put(tBytes);
        tBytes = StringUtil.encode(content);
        getBuffer().put((byte) tBytes.length);
        getBuffer().put(tBytes);
        return super.encode();
    }
}
