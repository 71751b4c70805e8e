/*
 * Reply read from the buffer: after Packet's own decode it reads an amount with readUnsignedInt,
 * then a count with readInt, into private fields. The public four-argument constructor ignores its
 * arguments and always uses type 15504, code 15503 and request false.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15504<br>
 * 服务器回应:15503<br>
 * 备注:动态长度<br>
 */
public final class CountValueReply extends Packet {

    private long amount;
    private int count;// 数量

    public CountValueReply(int cmd, int code, EncryptType xor_type,
                            boolean request) {
        super(15504, 15503, xor_type, false);
    }

    public CountValueReply() {
        super();
    }

    private CountValueReply(int cmd, EncryptType xor_type, boolean request,
                            int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    private CountValueReply(int cmd, EncryptType xor_type, boolean request) {
        super(cmd, xor_type, request);
    }

    @Override
    public final Packet2 decode() {
        // super.decode() must run before the field reads, and the two reads must stay in this
        // order, amount then count, to match the layout.
        super.decode();
        amount = readUnsignedInt();
        count = readInt();
        return this;
    }

    /**
     * @return the amount
     */
    private long getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    private void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * @return the count
     */
    private int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    private void setCount(int count) {
        this.count = count;
    }
}
