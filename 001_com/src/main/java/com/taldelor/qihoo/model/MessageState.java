package com.taldelor.qihoo.model;

/**
 * Send state of a chat message. The messages table stores ordinal(), so the order must not change.
 */
public enum MessageState {
	/**
	 * 发送中
	 */
	LOADING,
	/**
	 * 发送成功
	 */
	SUCCESS,
	/**
	 * 发送失败
	 */
	DISCONNETED
}
