package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号类型判断
 */
public class AccountUtils {

	/** 用户名 */
	public static final int TYPE_USER_NAME = 0;
	/** 邮箱 */
	public static final int TYPE_EMAIL = 1;
	/** 手机号 */
	public static final int TYPE_PHONE = 2;

	/**
	 * Eleven digits starting with 1, after an optional "86" or "+86": "13812345678" and
	 * "+8613812345678" match, "12345" does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	/**
	 * @return TYPE_EMAIL, TYPE_PHONE (a mainland mobile number, "+86" allowed) or TYPE_USER_NAME
	 */
	public static int getAccountType(String account) {
		if (TextUtils.isEmpty(account)) {
			return TYPE_USER_NAME;
		}
		// Trimmed so surrounding spaces don't fail the anchored patterns.
		String a = account.trim();
		if (EMAIL.matcher(a).matches()) {
			return TYPE_EMAIL;
		}
		if (PHONE.matcher(a).matches()) {
			return TYPE_PHONE;
		}
		return TYPE_USER_NAME;
	}
}
