package com.qihoo.gamecenter.sdk.common.rsa;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RsaHelper;

/**
 * RSA加密
 * 
 * Encrypts short texts (the random keys of the "k" request parameter) with the server's public
 * key, the one RsaHelper holds; the cipher text is sent as Base64 without line wraps.
 */
public class RsaEncryptor {

	private static RsaEncryptor instance;

	private RsaEncryptor() {
	}

	public static synchronized RsaEncryptor getInstance() {
		if (instance == null) {
			instance = new RsaEncryptor();
		}
		return instance;
	}

	/**
	 * @return the Base64 of the encrypted text, null if it can't be encrypted
	 */
	public String encrypt(String text) {
		// Empty text gives null, as does a failed encryption, so callers must check for null.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			// The text is encoded as UTF-8 before encryption, so the server decodes the same
			// bytes.
			byte[] data = RsaHelper.transform(text.getBytes("UTF-8"));
			if (data != null) {
				return Base64Codec.encodeToString(data, android.util.Base64.NO_WRAP);
			}
		} catch (Exception e) {
			CommonLogger.error("RsaEncryptor", "encrypt", e);
		}
		return null;
	}
}
