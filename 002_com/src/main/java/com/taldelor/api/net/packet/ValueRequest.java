package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15302<br>
 * 值 以整型写出<br>
 */
public final class ValueRequest extends Packet {
    private long value;

    public ValueRequest() {
        super();
    }

    private ValueRequest(int cmd, EncryptType xor_type, boolean request,
                         int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public ValueRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15302.
        super(15302, xor_type, true);
    }

    /**
     *
     * @param cmd
     * @param code
     * @param xor_type
     * @param request
     */
    private ValueRequest(int cmd, int code, EncryptType xor_type,
                         boolean request) {
        super(cmd, code, xor_type, request);
    }

    @Override
    public final byte[] encode() {
        // Only the low 32 bits of the value are sent, while getValue still returns the full long.
        getBuffer().putInt((int) value);
        return super.encode();
    }

    /**
     *
     * @param value the value to set
     */
    public final void setValue(long value) {
        // Call this before encode, otherwise 0 is sent.
        this.value = value;
    }

    /**
     * @return the value
     */
    public final long getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    private void updateValue(long value) {
        this.value = value;
    }
}
