/*
 * Type-15300 request whose body is one timestamp: setTimestamp stores it and encode writes it as
 * an int before super.encode() runs; without the setter the value written is 0.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15300 <br>
 * 时间戳 以整型写出 <br>
 */
public final class TimestampRequest extends Packet {

    private long timestamp;

    public TimestampRequest() {
        super();
    }

    private TimestampRequest(int cmd, EncryptType xor_type, boolean request,
                             int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public TimestampRequest(int bufferSize,EncryptType xor_type,boolean request) {
        // Fixes type 15300 and request true; bufferSize and request are unused.
        super(15300,xor_type,true);
    }

    /**
     *
     * @param cmd
     * @param code
     * @param xor_type
     * @param request
     */
    private TimestampRequest(int cmd, int code, EncryptType xor_type,
                             boolean request) {
        super(cmd, code, xor_type, request);
    }

    @Override
    public final byte[] encode() {
        // Keeps only the low 32 bits of the long, e.g. 4294967396 (2^32 + 100) becomes 100.
        getBuffer().putInt((int) timestamp);
        return super.encode();
    }

    /**
     * @param timestamp the timestamp to set
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
