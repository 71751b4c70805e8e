package com.qihoo.gamecenter.sdk.pay.util;

import android.os.SystemClock;

/**
 * 支付流程中的一步（如 "1" 进入支付中心，"2" 进入支付方式列表）及距流程开始的时间
 */
public class PayStep {
	/**
	 * 0 means begin() has not been called yet, and of() then reports 0 ms. The value is static, so
	 * all steps share it.
	 */
	private static long beginTime = 0;

	private final String name;
	private final long elapsed;

	private PayStep(String name, long elapsed) {
		this.name = name;
		this.elapsed = elapsed;
	}

	/**
	 * 支付流程开始，之后的步骤从此时计时
	 */
	public static void begin() {
		beginTime = SystemClock.elapsedRealtime();
	}

	public static PayStep of(String name) {
		// elapsedRealtime is unaffected by changes to the wall clock. Begin at 5000 and step at
		// 7350 gives 2350 ms.
		long elapsed = beginTime == 0 ? 0 : SystemClock.elapsedRealtime() - beginTime;
		return new PayStep(name, elapsed);
	}

	public String getName() {
		return name;
	}

	/**
	 * 距流程开始的毫秒数
	 */
	public long getElapsed() {
		return elapsed;
	}
}
