package com.taldelor.api.net.model;

/**
 * 元素类型
 */
public enum ElementType {
	/**
	 * 设备号
	 */
	ELT_DEVICE,

	/**
	 * 用户ID
	 */
	ELT_USERID,

	/**
	 * 电话号码
	 */
	ELT_PHONE,

	/**
	 * 用户名
	 */
	ELT_USERNAME,

	/**
	 * 邮件
	 */
	ELT_MAIL,

	/**
	 * QQ号
	 */
	ELT_QQ,

	/**
	 * 新浪ID
	 */
	ELT_SINA,
}
