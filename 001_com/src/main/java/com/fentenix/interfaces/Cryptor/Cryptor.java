package com.fentenix.interfaces.Cryptor;

import java.util.Map;

/**
 * 请求数据的加解密
 */
public interface Cryptor {
	// 加密后的各部分，键为 ABSCryptor.AES_DATA 与 ABSCryptor.RSA_DATA
	Map encrypt(String data);

	/**
	 * Turns encrypted text back into plain text.
	 */
	String decrypt(String data);
}
