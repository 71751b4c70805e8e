package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK配置
 * 
 * The SDK's version for statistics, the user's choice about the user experience program, and the
 * pay in progress that pay statistics describe.
 */
public class SdkConfig {

	/** The SDK's build, as statistics name it. */
	public static String channelName = SDKVersion.SDK_TYPE;

	private static final String PREFS = "sdk_config";
	private static final String KEY_USER_EXPERIENCE = "user_experience";
	private static final String KEY_PAY_AMOUNT = "pay_amount";
	private static final String KEY_PAY_START = "pay_start";

	public static String getVersion() {
		return SDKVersion.SDK_VERSION_NAME;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 是否加入用户体验计划 (yes until the user says no)
	 */
	public static boolean isUserExperience(Context context) {
		return prefs(context).getBoolean(KEY_USER_EXPERIENCE, true);
	}

	public static void setUserExperience(Context context, boolean joined) {
		// commit writes before returning, so a read right after sees the new choice.
		prefs(context).edit().putBoolean(KEY_USER_EXPERIENCE, joined).commit();
	}

	/**
	 * @return {"reason": reason}, the attributes of a failure event
	 */
	public static Map<String, String> buildReasonMap(String reason) {
		Map<String, String> map = new HashMap<String, String>();
		// A null reason becomes "" so the map never holds a null value.
		map.put("reason", reason == null ? "" : reason);
		return map;
	}

	/**
	 * Records that a pay of the amount (in fen) starts now.
	 */
	public static void savePayStart(Context context, Long amount) {
		// A null amount is stored as 0; amount and start time go in one edit so they stay paired.
		prefs(context).edit().putLong(KEY_PAY_AMOUNT, amount == null ? 0L : amount.longValue())
				.putLong(KEY_PAY_START, System.currentTimeMillis()).commit();
	}

	/**
	 * Records the amount (in fen) of the pay in progress.
	 */
	public static void savePayAmount(Context context, Long amount) {
		// Leaves the start time as it is, so the duration still counts from savePayStart.
		prefs(context).edit().putLong(KEY_PAY_AMOUNT, amount == null ? 0L : amount.longValue()).commit();
	}

	/**
	 * @return the attributes of a pay success event: the amount (fen) and the seconds since the
	 *         pay started ("" when no start is recorded)
	 */
	public static Map<String, String> getPayStats(Context context) {
		SharedPreferences sp = prefs(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("amount", String.valueOf(sp.getLong(KEY_PAY_AMOUNT, 0L)));
		long start = sp.getLong(KEY_PAY_START, 0L);
		// Example: a start 90500 ms ago gives "90", as integer division drops the part second. A
		// start of 0 means none recorded.
		map.put("duration", start > 0 ? String.valueOf((System.currentTimeMillis() - start) / 1000L) : "");
		return map;
	}
}
