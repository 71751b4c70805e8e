package com.taldelor.api;

/**
 * 群消息配置
 *
 */
public enum TaldelorGroupMsgConfig {
	/** 屏蔽群组消息 */
	ShieldingGroupMsg,
	/** 接收群组消息 不提醒*/
	ReceivingGroupMsg,
	/** 接收消息提醒*/
	NotifyingGroupMsg,
	/** 接收群消息并提醒*/
	ReceivingGroupMsgAndNotice
}
