package com.taldelor.api;

/**
 * 消息状态枚举
 * 
 *
 */
public enum TaldelorMessageStatus {
	/** 消息已创建但尚未发送 */
	TaldelorMessageStatusCreated,
	/** 消息已获取但尚未阅读 */
	TaldelorMessageStatusUnread,
	/** 消息已读 */
	TaldelorMessageStatusRead,
	/** 消息正在尝试发往服务器 */
	TaldelorMessageStatusSending,
	/** 消息已成功发往服务器 */
	TaldelorMessageStatusSent,
	/** 消息发送失败 */
	TaldelorMessageStatusSendingFailed,
}
