package com.taldelor.api.net.model;

/**
 * 消息类型，协议包与本地数据库中都按序号保存
 * <p>
 * The wire byte and the msg_type column both hold ordinal(), so the order must not change. The
 * EMT_MIX_ variants carry extra data after the content.
 */
public enum MessageType {
	/**
	 * 文本
	 */
	EMT_TEXT,

	/**
	 * 资源地址
	 */
	EMT_RESURL,

	/**
	 * 图片
	 */
	EMT_PIC,

	/**
	 * 图片(地址和缩略图)
	 */
	EMT_PICEX,

	/**
	 * 语音文件
	 */
	EMT_VOICEFILE,

	/**
	 * 通知
	 */
	EMT_NOTIFY,

	/**
	 * 语音文件(时长和地址)
	 */
	EMT_VOICEFILE_EX,

	/**
	 * 多媒体
	 */
	EMT_MULTI_MEDIA,

	/**
	 * 富文本
	 */
	EMT_RICH_TEXT,

	/**
	 * The mixed variants follow the plain ones, so a type inserted above them shifts every stored
	 * ordinal after it.
	 */
	EMT_MIX_TEXT,
	EMT_MIX_PICEX,
	EMT_MIX_VOICEFILE_EX,
	EMT_MIX_RICH_TEXT,
	UNKOWN;

	/**
	 * @return every type, indexed by the wire value
	 */
	public static MessageType[] allValues() {
		return values();
	}

	/**
	 * Turns a stored ordinal back into its type; a value outside the range gives UNKOWN.
	 */
	public static MessageType fromValue(int value) {
		MessageType[] types = values();
		// With 14 types, 13 is UNKOWN itself, while 14 or -1 fall back to it, so both read the
		// same.
		if (value < 0 || value >= types.length) {
			return UNKOWN;
		}
		return types[value];
	}
}
