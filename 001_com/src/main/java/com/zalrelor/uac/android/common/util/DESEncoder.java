/*
 * Encrypts and decrypts UTF-8 text with DES using a key made from a password string, and offers
 * Base64 wrappers for passing the result as a string. encode and decode each get a new Cipher from
 * createCipher, which pads or cuts the password to 32 bytes in to32Bytes before building the key.
 * Every failure is logged and returned as null, while the Base64 wrappers answer empty input with
 * an empty string.
 */
package com.zalrelor.uac.android.common.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressLint("TrulyRandom")
public class DESEncoder {
	// 标识
	private static final String TAG = "DESEncoder";

	/* 加密器 */
	private static Cipher cipher = null;
	
	// 静态初始化加密器
	static {
		try {
			cipher = Cipher.getInstance("DES");
			if (null == cipher) {
				LOG.e(TAG, "get cipher failed");
			}
		} catch (NoSuchPaddingException e) {
			LOG.e(TAG, "get cipher failed(NoSuchPaddingException)", e);
			cipher = null;
		} catch (NoSuchAlgorithmException e) {
			LOG.e(TAG, "get cipher failed(NoSuchAlgorithmException)", e);
			cipher = null;
		}
	}
	
	/**
	 * 加密
	 * @param plain 明文
	 * @param pwd 密码
	 * @return 加密后字节数组
	 */
	public static byte[] encode(String plain, String pwd) {
		// Null or empty plaintext returns null rather than an empty ciphertext.
		if (TextUtils.isEmpty(plain)) {
			LOG.w(TAG, "[plain:"+plain+"] encode failed(illegal parameter)");
			return null;
		}

		Cipher encryptCipher = createCipher(Cipher.ENCRYPT_MODE, pwd);
		if (null == encryptCipher) {
			LOG.e(TAG, "create encrypt cipher failed");
			return null;
		}

		try {
			return encryptCipher.doFinal(plain.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "encode failed(UnsupportedEncodingException)", e);
		} catch (IllegalBlockSizeException e) {
			LOG.e(TAG, "encode failed(IllegalBlockSizeException)", e);
		} catch (BadPaddingException e) {
			LOG.e(TAG, "encode failed(BadPaddingException)", e);
		}

		return null;
	}

	/**
	 * 解密
	 * @param cipher 密文
	 * @param pwd 密码
	 * @return 解密后字符串
	 */
	public static String decode(byte[] cipher, String pwd) {
		// Null or zero-length ciphertext returns null without building a cipher.
		if (null == cipher || cipher.length <= 0) {
			LOG.w(TAG, "decode failed(illegal parameter)");
			return null;
		}

		Cipher decryptCipher = createCipher(Cipher.DECRYPT_MODE, pwd);
		if (null == decryptCipher) {
			LOG.e(TAG, "create decrypt cipher failed while decoding");
			return null;
		}

		try {
			byte[] resultBytes = decryptCipher.doFinal(cipher);
			// Each failure below is logged and falls through to the null return.
			return new String(resultBytes, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "decode failed(UnsupportedEncodingException)", e);
		} catch (IllegalBlockSizeException e) {
			LOG.e(TAG, "decode failed(IllegalBlockSizeException)", e);
		} catch (BadPaddingException e) {
			LOG.e(TAG, "decode failed(BadPaddingException)", e);
		}
		return null;
	}
	
	/**
	 * 加密并转换为base64
	 * @param plain 明文
	 * @param pwd 密码
	 * @return base64字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String encB64(String plain, String pwd) throws UnsupportedEncodingException {
		if (TextUtils.isEmpty(plain)) {
			return "";
		}
		
		byte[] resultByte = Base64.encodeBase64(encode(plain, pwd));
		// If encryption fails and no Base64 bytes come back, the result is an empty string, the
		// same as for empty input.
		if(null != resultByte) {
			return new String(resultByte, "UTF-8");
		}
		return "";
	}

	/**
	 * 解base64后解密
	 * @param base64 base64编码的字符串
	 * @param pwd 密码
	 * @return 解码并解密后的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String decB64(String base64, String pwd) throws UnsupportedEncodingException {
		if (TextUtils.isEmpty(base64)) {
			return "";
		}
		
		// Empty input gives "", but a wrong key or corrupt data makes decode return null here, so
		// callers must handle both.
		return decode(Base64.decodeBase64(base64.getBytes("UTF-8")), pwd);
	}

	// 私有,创建加密解密器
	private static Cipher createCipher(int type, String pwd) {
		SecretKey key = null;
		Cipher resultCipher = null;
		try {
			SecureRandom secureRandom = new SecureRandom();
			// DESKeySpec reads only the first 8 bytes of the 32-byte array, so only the first 8
			// UTF-8 bytes of pwd affect the key. For example, "abc" becomes a, b, c followed by
			// five '0' characters.
			DESKeySpec dks = new DESKeySpec(to32Bytes(pwd));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);
			// A fresh Cipher per call means no Cipher object, which holds state from init to
			// doFinal, is shared between calls.
			resultCipher = Cipher.getInstance("DES");
			resultCipher.init(type, key, secureRandom);
			return resultCipher;

		} catch (InvalidKeyException e) {
			LOG.e(TAG, "create cipher failed(InvalidKeyException)", e);
		} catch (NoSuchAlgorithmException e) {
			LOG.e(TAG, "create cipher failed(NoSuchAlgorithmException)", e);
		} catch (InvalidKeySpecException e) {
			LOG.e(TAG, "create cipher failed(InvalidKeySpecException)", e);
		} catch (NoSuchPaddingException e) {
			LOG.e(TAG, "create cipher failed(NoSuchPaddingException)", e);
		}

		// Callers treat this null as failure and log it again before returning null themselves.
		return null;
	}

	//规定密码为32为,不够补0
	private static byte[] to32Bytes(String pwd) {
		// The filler is the ASCII character '0' (0x30), not a zero byte.
		byte[] resultBytes = new byte[] { '0', '0', '0', '0', '0', '0', '0',
				'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
				'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
				'0' };

		try {
			byte[] pwdBytes = pwd.getBytes("UTF-8");
			// Bytes beyond 32 are dropped. A null pwd throws inside the try, is logged, and leaves
			// the all-'0' array as the key.
			for (int i = 0; i < resultBytes.length && i < pwdBytes.length; i++) {
				resultBytes[i] = pwdBytes[i];
			}
			return resultBytes;
		} catch (Exception e) {
			LOG.e(TAG, "to 32 bytes failed(Exception)", e);
		}

		return resultBytes;
	}
}
