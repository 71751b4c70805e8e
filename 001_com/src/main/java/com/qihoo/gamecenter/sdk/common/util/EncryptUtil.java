package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加解密
 * 
 * DES/CBC/PKCS5Padding with the key (its first 8 bytes, UTF-8) as key and IV, the text UTF-8,
 * the cipher text Base64 (no line wraps); the same cipher DomainHostManager uses for its cached
 * config.
 */
public class EncryptUtil {

	private static final String TAG = "EncryptUtil";

	/**
	 * @return the Base64 of the encrypted text, null if it can't be encrypted
	 */
	public static String encryptToBase64(String text, String key) {
		// Empty text is still encrypted, to one block of padding; only null text or an empty key
		// gives null.
		if (text == null || TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			byte[] data = crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), key);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Throwable e) {
			CommonLogger.error(TAG, "encrypt", e);
		}
		return null;
	}

	/**
	 * @return the text decrypted from its Base64, null if it can't be decrypted
	 */
	public static String decryptFromBase64(String base64, String key) {
		if (TextUtils.isEmpty(base64) || TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			// DEFAULT also reads Base64 with line wraps, as well as the NO_WRAP text
			// encryptToBase64 writes.
			byte[] data = crypt(Cipher.DECRYPT_MODE, Base64.decode(base64, Base64.DEFAULT), key);
			return new String(data, "UTF-8");
		} catch (Throwable e) {
			CommonLogger.error(TAG, "decrypt", e);
		}
		return null;
	}

	private static byte[] crypt(int mode, byte[] data, String key) throws Exception {
		// A key shorter than 8 bytes is padded with zero bytes, and bytes past the 8th are
		// dropped, so keys alike in their first 8 bytes give the same cipher. The same 8 bytes
		// serve as key and IV.
		byte[] keyBytes = new byte[8];
		byte[] raw = key.getBytes("UTF-8");
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		return cipher.doFinal(data);
	}

	public static String urlEncode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			// If encoding fails, the text is sent on unencoded.
			return text;
		}
	}

	public static String urlDecode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
