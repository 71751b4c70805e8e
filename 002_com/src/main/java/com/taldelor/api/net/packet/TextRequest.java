/*
 * Type-15002 request that writes a raw prefix, the message as a one-byte length plus its
 * StringUtil.encode bytes, and a raw suffix; initialize sets all three and must run before encode.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.utils.StringUtil;

/**
 * 文字消息<br>
 * 类型:15002<br>
 * 备注:动态长度<br>
 */
public final class TextRequest extends Packet {
    private byte[] prefix;// 前缀
    private String message;// 消息
    private byte[] suffix;// 后缀

    public TextRequest() {
        super();
    }

    private TextRequest(int cmd, EncryptType xor_type, boolean request,
                        int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public TextRequest(int bufferSize, EncryptType xor_type, boolean request) {
        super(15002, xor_type, true);
    }

    private TextRequest(int cmd, int code, EncryptType xor_type, boolean request) {
        super(cmd, code, xor_type, request);
    }

    @Override
    public final byte[] encode() {
        getBuffer().put(prefix);
        byte [] msgBytes = StringUtil.encode(message);
        // 255 is the largest count one length byte can carry; e.g. 200 is written as the byte
        // 0xC8. The check runs after prefix is already in the buffer.
        if (msgBytes.length > 255) {
            throw new IllegalArgumentException("message too long: " + msgBytes.length + " bytes");
        }
        getBuffer().put((byte)msgBytes.length);
        getBuffer().put(msgBytes);
        // suffix, like prefix, has no length of its own in the packet.
        getBuffer().put(suffix);
        return super.encode();
    }

    public final void initialize(byte[] prefix, String message, byte[] suffix) {
        this.prefix = prefix;
        this.message = message;
        this.suffix = suffix;
    }
}
