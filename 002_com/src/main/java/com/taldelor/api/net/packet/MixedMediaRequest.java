package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.MessageType;

/**
 * 图文混合消息 <br>
 * 
 * 类型:15306	<br>
 * 消息编号 以整型写出 <br>
 * 数据类型 字节 <br>
 * 有附加数据时: 总长度 短整型, 主数据长度 短整型, 主数据内容, 附加数据长度 短整型, 附加数据内容 <br>
 * 否则: 主数据长度 短整型, 主数据内容 <br>
 * 
 */
public final class MixedMediaRequest extends Packet {

	private long messageId;// 消息编号
	private MessageType mediaType;
	private byte[] primaryData;
	private byte[] extraData;

	public MixedMediaRequest() {
		super();
	}

	private MixedMediaRequest(int cmd, EncryptType xor_type, boolean request,
			int bufferSize, int maxSize, byte[] datas) {
		super(cmd, xor_type, request, bufferSize, maxSize, datas);
	}

	public MixedMediaRequest(int bufferSize, EncryptType xor_type,
			boolean request) {
		// The arguments are not used; the type is always 15306.
		super(15306, xor_type, true);
	}

	private MixedMediaRequest(int cmd, int code, EncryptType xor_type,
			boolean request) {
		super(cmd, code, xor_type, request);
	}

	/**
	 * 有附加数据时类型换成对应的混合类型
	 * @param messageId
	 * @param mediaType
	 * @param primaryData
	 * @param extraData
	 */
	public final void setContent(long messageId, MessageType mediaType,
			byte[] primaryData, byte[] extraData) {
		this.extraData = extraData;
		// A null extraData becomes an empty array, so encode takes the short form.
		this.extraData = extraData == null ? new byte[0] : extraData;
		// The check uses the argument, not the field. Unmapped types with extra data are kept
		// as they are.
		if (extraData != null && extraData.length > 0) {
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
		this.messageId = messageId;
		this.primaryData = primaryData;
	}

	@Override
	public final byte[] encode() {
		// The message id is sent as 32 bits, so its upper bits are dropped.
		getBuffer().putInt((int) messageId);
		getBuffer().put((byte) mediaType.ordinal());
		if (extraData != null) {
			if (extraData.length > 0) {
				getBuffer().putShort(
						(short) (primaryData.length + extraData.length + 4));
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
