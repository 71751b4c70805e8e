/*
 * Type-15212 request carrying a flag byte followed by a long value. setFlagAndValue stores both,
 * and encode writes them in that order before delegating to super.encode(); without the setter
 * call both go out as 0.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15212 <br>
 * 标志 字节 <br>
 * 值 长整型 <br>
 */
public final class FlagValueRequest extends Packet {

    private byte flag;
    private long value;

    public FlagValueRequest() {
        super();
    }

    private FlagValueRequest(int cmd, EncryptType xor_type, boolean request,
                             int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public FlagValueRequest(int bufferSize, EncryptType xor_type,
                            boolean request) {
        // Uses type 15212 and request false regardless of the bufferSize and request values given.
        super(15212, xor_type, false);
    }

    /**
     *
     * @param cmd
     * @param code
     * @param xor_type
     * @param request
     */
    private FlagValueRequest(int cmd, int code, EncryptType xor_type,
                             boolean request) {
        super(cmd, code, xor_type, request);
    }

    @Override
    public final byte[] encode() {
        getBuffer().put(flag);
        getBuffer().putLong(value);
        return super.encode();

    }

    /**
     * Both values must be set together here before encode, since no other member assigns them.
     */
    public final void setFlagAndValue(byte flag,long value) {
        this.flag = flag;
        this.value = value;
    }
}
