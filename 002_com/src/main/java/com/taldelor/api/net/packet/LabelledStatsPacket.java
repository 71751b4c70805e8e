/*
 * Decodes a labelled record of an id, a string label and two times. The wire order is an int id,
 * the label, a readInt value stored into endTime and then a readLong value stored into startTime.
 * The end time therefore arrives before the start time.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 任务统计请求包
 * 
 */
public final class LabelledStatsPacket extends Packet {
    /** 请求id */
    private long sessionId;
    /** 标题 */
    private String label;
    /** 开始时间 */
    private long startTime;
    /** 结束时间 */
    private long endTime;

    /**
     * Passes 15311 and 15310 to Packet whatever arguments are given, forwarding only encryptType.
     */
    public LabelledStatsPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
        super(15311, 15310, encryptType, false);
    }

    public LabelledStatsPacket() {
    }

    private LabelledStatsPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
        super(type, encryptType, mutilPacket, size, offset, payload);
    }

    private LabelledStatsPacket(int type, EncryptType encryptType, boolean mutilPacket) {
        super(type, encryptType, mutilPacket);
    }

    @Override
    public final Packet2 decode() {
        super.decode();
        this.setSessionId(this.readInt());
        this.setLabel(this.readString());
        // endTime is filled here but has only a private getter, so callers see only startTime.
        this.setEndTime(this.readInt());
        this.setStartTime(this.readLong());

        return this;
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    /**
     * Unlike the other setters this one is public, so outside code can overwrite the id after
     * decode.
     */
    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final String getLabel() {
        return this.label;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private long getEndTime() {
        return this.endTime;
    }

    private void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
