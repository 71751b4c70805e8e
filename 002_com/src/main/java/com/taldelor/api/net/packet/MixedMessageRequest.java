/*
 * Type-15402 request that sends a user id, a media type and one or two byte blocks. setContent
 * parses the id, normalizes extraData and picks the media type, and encode then writes them with
 * short length prefixes before calling super.encode(). The layout depends on whether extraData is
 * non-empty, so setContent must run first.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.MessageType;

/**
 * 图文消息 <br>
 * 类型:15402 <br>
 * 备注:动态长度 <br>
 * 用户标志 长整型<br>
 * 数据类型 字节<br>
 * 有附加数据时: 总长度 短整型, 主数据长度 短整型, 主数据内容, 附加数据长度 短整型, 附加数据内容 <br>
 * 否则: 主数据长度 短整型, 主数据内容 <br>
 */
public final class MixedMessageRequest extends Packet {

    private long userId;// 用户标志
    private MessageType mediaType;// 数据类型
    private byte[] primaryData;// 主数据内容
    private byte[] extraData;// 附加数据内容

    public MixedMessageRequest() {
        super();
    }

    private MixedMessageRequest(int cmd, EncryptType xor_type, boolean request,
                                int bufferSize, int maxSize, byte[] datas) {
        super(cmd, xor_type, request, bufferSize, maxSize, datas);
    }

    public MixedMessageRequest(int bufferSize, EncryptType xor_type,
                               boolean request) {
        super(15402, xor_type, true);
    }

    /**
     * @param cmd
     * @param code
     * @param xor_type
     * @param request
     */
    private MixedMessageRequest(int cmd, int code, EncryptType xor_type,
                                boolean request) {
        super(cmd, code, xor_type, request);
    }

    /**
     * 有附加数据时类型换成对应的混合类型
     *
     * @param userId
     * @param mediaType
     * @param primaryData
     * @param extraData
     */
    public final void setContent(String userId, MessageType mediaType, byte[] primaryData, byte[] extraData) throws Exception {
        try {
            // Long.valueOf throws NumberFormatException for a null or non-numeric string; the
            // catch rethrows it as is, and since this is the first step no other field has changed
            // by then.
            this.userId = Long.valueOf(userId);
        } catch (Exception e) {
            throw e;
        }
        // After this line extraData is never null: a null argument is stored as an empty array,
        // which encode treats like no extra data.
        this.extraData = extraData == null ? new byte[0] : extraData;
        if (extraData != null && extraData.length > 0) {
            // When extra data is present, the plain types map to mixed types. Other types are
            // kept as they are.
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
                    this.mediaType = mediaType;
                    break;
            }
        } else {
            this.mediaType = mediaType;
        }
        this.primaryData = primaryData;
    }

    @Override
    public final byte[] encode() {
        getBuffer().putLong(userId);
        // The enum's ordinal is what is sent, so reordering the MessageType constants changes the
        // byte written for each type.
        getBuffer().put((byte)mediaType.ordinal());
        if (extraData != null) {
            if (extraData.length > 0) {
                // The 4 counts the two short length fields inside the block; with a 10-byte
                // primary and 6-byte extra the total is 20, followed by 10, the primary bytes, 6
                // and the extra bytes.
                getBuffer().putShort((short) (primaryData.length + extraData.length + 4));
                getBuffer().putShort((short) primaryData.length);
                getBuffer().put(primaryData);
                getBuffer().putShort((short) extraData.length);
                getBuffer().put(extraData);
            } else {
                getBuffer().putShort((short) primaryData.length);
                getBuffer().put(primaryData);
            }
        } else {
            getBuffer().putShort((short) primaryData.length);
            getBuffer().put(primaryData);
        }
        return super.encode();
    }
}
