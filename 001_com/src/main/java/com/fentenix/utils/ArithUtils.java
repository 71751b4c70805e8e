package com.fentenix.utils;

import java.math.BigDecimal;

/**
 * 精确的金额计算
 */
public final class ArithUtils {
	private ArithUtils() {
	}

	// 各数相乘，参数为十进制数字串
	public static BigDecimal multiply(String... values) {
		BigDecimal result = BigDecimal.ONE;
		for (String v : values) {
			result = result.multiply(new BigDecimal(v));
		}
		return result;
	}
}
