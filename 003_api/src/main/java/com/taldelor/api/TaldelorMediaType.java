package com.taldelor.api;

/**
 * 媒体类型枚举
 */
public enum TaldelorMediaType {
	/** 文本 */
	TaldelorMediaTypeText,
	/** 图片 */
	TaldelorMediaTypeImage,
	/** 声音 */
	TaldelorMediaTypeAudio,
	/** 自定义数据 */
	TaldelorMediaTypeUserData,
	/**
	 * Declared last, so its ordinal is 4. Appending new constants keeps the earlier ordinals
	 * unchanged.
	 */
	TaldelorMediaTypeUserExtra
}
