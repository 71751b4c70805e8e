/*
 * Type-15006 request with no body: encode adds a zero-length array, so the buffer gains no bytes
 * before super.encode() runs.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15006 <br>
 * 备注:不带内容 <br>
 */
public final class EmptyRequest extends Packet {

    private EmptyRequest(int cmd, EncryptType xor_type, boolean request,
                         int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public EmptyRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The type is always 15006 and the request flag false; the constructor's bufferSize and
        // request arguments are not passed on.
        super(15006, xor_type, false);
    }

    private EmptyRequest(int cmd, int code, EncryptType xor_type,
                         boolean request) {
        super(cmd, code, xor_type, request);
    }

    public EmptyRequest() {
        super();
    }

    @Override
    public final byte[] encode() {
        getBuffer().put(new byte[0]);
        return super.encode();
    }
}
