/*
 * Element kinds, from device and user id through phone, username, mail and others.
 */
package com.taldelor.api.net.message;

public enum ElementType {
	ELT_DEVICE,
	ELT_USERID,
	ELT_PHONE,
	ELT_USERNAME,
	ELT_MAIL,
	ELT_QQ,
	ELT_SINA
}
