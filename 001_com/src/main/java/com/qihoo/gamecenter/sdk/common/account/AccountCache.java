package com.qihoo.gamecenter.sdk.common.account;

import com.qihoo.gamecenter.sdk.common.user.UserSession;

/**
 * The login's Q and T cookies, as the phone binding pages take them: {"Q=...", "T=..."}, an
 * empty string for a part the session lacks.
 */
public class AccountCache {

	/**
	 * Every public getter below returns this same result; they differ only in name.
	 */
	private static String[] getQtParts() {
		return UserSession.getPhoneNumbers();
	}

	public static String[] getBindPhones() {
		return getQtParts();
	}

	public static String[] getPhoneParts() {
		return getQtParts();
	}

	public static String[] getAccounts() {
		return getQtParts();
	}

	public static String[] getCachedEntries() {
		return getQtParts();
	}
}
