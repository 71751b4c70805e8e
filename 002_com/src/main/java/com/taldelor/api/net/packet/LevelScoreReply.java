/*
 * Reply that, after super.decode(), reads a score with readUnsignedInt and then a level with the
 * buffer's get(); only getLevel is public.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 等级与分数返回 <br>
 * 类型:15502 <br>
 * 服务器回应:15501 <br>
 * 备注:动态 <br>
 */
public final class LevelScoreReply extends Packet {
    private int level;
    private long score;

    public LevelScoreReply(int cmd, int code, EncryptType xor_type,
                            boolean request) {
        // The arguments are ignored; the packet is always built as type 15502, code 15501, request
        // false.
        super(15502, 15501, xor_type, false);
    }

    public LevelScoreReply() {
        super();
    }

    private LevelScoreReply(int cmd, EncryptType xor_type, boolean request,
                            int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    private LevelScoreReply(int cmd, EncryptType xor_type, boolean request) {
        super(cmd, xor_type, request);
    }

    @Override
    public final Packet2 decode() {
        super.decode();
        // Score comes before level on the wire even though the fields are declared the other way
        // round, so the read order here must not change.
        score = readUnsignedInt();
        level = getBuffer().get();
        return this;
    }

    /**
     * 等级
     *
     * @return the level
     */
    public final int getLevel() {
        return level;
    }

    /**
     * 分数
     *
     * @return the score
     */
    private long getScore() {
        return score;
    }
}
