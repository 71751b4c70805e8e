package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.MessageType;
import com.taldelor.api.utils.StringUtil;

/**
 * 类型:15200 <br>
 * 单聊消息: 接收者用户名(一字节长度), 数据类型, 数据内容 <br>
 */
public final class C2uShortMsgRequest extends Packet {

    private String receiver;// 接收者
    private MessageType mediaType;// 数据类型
    private byte[] primaryData;// 主数据内容
    private byte[] extraData;// 附加数据内容

    public C2uShortMsgRequest(int bufferSize, EncryptType xor_type, boolean request) {
        // The arguments are not used; the type is always 15200.
        super(15200, xor_type, true);
    }

    /**
     * With extra data the plain types go out as their mixed types, as for room and group
     * messages.
     */
    public final void setContent(String receiver, MessageType mediaType, byte[] primaryData, byte[] extraData) {
        this.receiver = receiver;
        // Null extra data becomes empty, and emptiness is what selects the plain layout in encode.
        this.extraData = extraData == null ? new byte[0] : extraData;
        this.mediaType = mediaType;
        if (this.extraData.length > 0) {
            // Only the listed types have a mixed form; any other type is sent unchanged even with
            // extra data.
            switch (mediaType) {
                case EMT_TEXT:
                    this.mediaType = MessageType.EMT_MIX_TEXT;
                    break;
                case EMT_PIC:
                case EMT_PICEX:
                    this.mediaType = MessageType.EMT_MIX_PICEX;
                    break;
                case EMT_VOICEFILE:
                case EMT_VOICEFILE_EX:
                    this.mediaType = MessageType.EMT_MIX_VOICEFILE_EX;
                    break;
                case EMT_RICH_TEXT:
                    this.mediaType = MessageType.EMT_MIX_RICH_TEXT;
                    break;
                default:
                    break;
            }
        }
        // Null primary data is sent as a zero-length part.
        this.primaryData = primaryData == null ? new byte[0] : primaryData;
    }

    @Override
    public final byte[] encode() {
        byte[] name = StringUtil.encode(receiver);
        // The name's length is written as one byte, so the encoded name must be under 256 bytes.
        getBuffer().put((byte) name.length);
        getBuffer().put(name);
        // The type is sent as its ordinal, so MessageType's constant order is part of the format.
        getBuffer().put((byte) mediaType.ordinal());
        // Same body layout as the room and group requests: with extra data a total length comes
        // first, then each part with its own 2-byte length.
        if (extraData.length > 0) {
            // The total counts both parts plus their two 2-byte lengths. For example, 10 bytes of
            // text and 6 of extra give 20.
            getBuffer().putShort((short) (primaryData.length + extraData.length + 4));
            getBuffer().putShort((short) primaryData.length);
            getBuffer().put(primaryData);
            getBuffer().putShort((short) extraData.length);
            getBuffer().put(extraData);
        } else {
            // Without extra data there is no total, just one length followed by the data.
            getBuffer().putShort((short) primaryData.length);
            getBuffer().put(primaryData);
        }
        return super.encode();
    }
}
