package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.LoginVersion;

/**
 * What the login plug-in reports about itself and the device, and the protection of the values
 * it keeps in preferences (encrypted with a key, see EncryptUtil).
 */
public class AppInfo {

	/** the version of the SDK the plug-in belongs to, sent as "insdk_version" */
	public static String getInsdkVersion() {
		// The version code as decimal text, the same value RequestParams.getSdkVersion sends as
		// "sdkver".
		return String.valueOf(LoginVersion.VERSION_CODE);
	}

	/** the login plug-in's version name */
	public static String getSdkVersion() {
		return LoginVersion.VERSION_NAME;
	}

	/** the device id (IMEI where the phone gives it) */
	public static String getImei(Context context) {
		return DisplayUtil.getImei(context);
	}

	/**
	 * The value encrypted with the key, for keeping; the value itself when it can't be encrypted.
	 */
	public static String encryptValue(String value, String key) {
		// Null stays null. If encryption fails the plain value is returned, so what gets kept may
		// be unencrypted.
		if (null == value) {
			return null;
		}
		String encrypted = EncryptUtil.encryptToBase64(value, key);
		return null == encrypted ? value : encrypted;
	}

	/**
	 * A kept value decrypted with its key; null when it can't be decrypted.
	 */
	public static String decryptValue(String value, String key) {
		return EncryptUtil.decryptFromBase64(value, key);
	}
}
