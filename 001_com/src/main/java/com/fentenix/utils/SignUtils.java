package com.fentenix.utils;

/**
 * 应答的签名：与请求时 HashUtil 计算的摘要相同，用于核对 "摘要#数据" 中的数据
 */
public final class SignUtils {
	private SignUtils() {
	}

	public static String sign(String data) {
		return HashUtil.hash(data);
	}
}
