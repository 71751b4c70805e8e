package com.taldelor.api;

/**
 * 消息类型枚举
 * 
 *
 */
public enum TaldelorMessageType {
	/** 文本 */
	TaldelorMessageTypeText,
	/** 图片 */
	TaldelorMessageTypeImage,
	/** 声音 */
	TaldelorMessageTypeAudio,
	/** 自定义数据 */
	TaldelorMessageTypeUserData,
	/** 服务评价 */
	TaldelorMessageTypeServiceJudge,
}
