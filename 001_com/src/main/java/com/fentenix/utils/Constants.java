package com.fentenix.utils;

/**
 * 收银台的调试开关，发布时均为 false
 */
public final class Constants {
	// 调试模式：打印日志，且请求数据不加密发送
	public static boolean DEBUG = false;

	// 告诉服务器本次请求未加密（请求头 fentenix-secret: no）
	public static boolean noSecret = false;

	// 服务器应答为明文，不用 AES 解密
	public static boolean usePlain = false;

	private Constants() {
	}
}
