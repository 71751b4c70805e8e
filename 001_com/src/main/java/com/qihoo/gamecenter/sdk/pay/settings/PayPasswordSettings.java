package com.qihoo.gamecenter.sdk.pay.settings;

/**
 * 当前用户的支付密码设置：手机支付密码、360币支付密码是否开启，小额免密的开关和额度（分）。
 * 密码开关为 0 未开启、1 已开启、2 未知（尚未查询）。
 */
public class PayPasswordSettings {
	/** 小额免密的默认额度，200元 */
	private static final long DEFAULT_LIMIT = 20000L;

	/**
	 * Volatile makes each write visible to other threads. Each field is still updated on its own,
	 * not together with the others.
	 */
	private static volatile int pwdSwitch = 2;
	private static volatile int qcoinPwdSwitch = 2;
	private static volatile boolean limitSwitch = false;
	private static volatile long limit = DEFAULT_LIMIT;

	public static int getPwdSwitch() {
		return pwdSwitch;
	}

	public static void setPwdSwitch(int state) {
		pwdSwitch = state;
	}

	/**
	 * 是否已开启手机支付密码
	 */
	public static boolean isPwdSet() {
		// Both 0 and 2 give false, so an unknown state counts as not set.
		return pwdSwitch == 1;
	}

	public static void setQcoinPwdSwitch(int state) {
		qcoinPwdSwitch = state;
	}

	/**
	 * 小额免密是否开启
	 */
	public static boolean isLimitSwitchOn() {
		return limitSwitch;
	}

	public static void setLimitSwitch(boolean on) {
		limitSwitch = on;
	}

	/**
	 * 小额免密额度，单位分
	 */
	public static long getLimit() {
		return limit;
	}

	public static void setLimit(long amount) {
		limit = amount;
	}

	public static long getDefaultLimit() {
		return DEFAULT_LIMIT;
	}

	/**
	 * 换用户时恢复为未知状态
	 */
	public static void reset() {
		// The 2 here matches the value LoginModule writes to preferences for both switches.
		pwdSwitch = 2;
		qcoinPwdSwitch = 2;
		limitSwitch = false;
		limit = DEFAULT_LIMIT;
	}
}
