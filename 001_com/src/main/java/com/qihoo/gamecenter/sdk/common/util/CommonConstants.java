package com.qihoo.gamecenter.sdk.common.util;

/**
 * 公共状态
 */
public class CommonConstants {

	/** Whether the Qiku (ZalreLor) login was enabled at Matrix.init. */
	public static boolean isInitialized = false;
}
