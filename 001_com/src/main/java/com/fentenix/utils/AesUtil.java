package com.fentenix.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求数据的 AES 加解密。会话密钥在进程内只生成一次：请求用它加密并以 RSA 交给服务器，服务器用同一密钥
 * 加密应答，所以 generateKey 每次返回同一个密钥。
 */
public final class AesUtil {
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final char[] KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	private static String sessionKey;

	private AesUtil() {
	}

	// 16 个字符（128 位）的会话密钥
	public static synchronized String generateKey() {
		if (sessionKey == null) {
			SecureRandom random = new SecureRandom();
			char[] key = new char[16];
			for (int i = 0; i < key.length; i++) {
				key[i] = KEY_CHARS[random.nextInt(KEY_CHARS.length)];
			}
			sessionKey = new String(key);
		}
		return sessionKey;
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
		return cipher.doFinal(data);
	}
}
