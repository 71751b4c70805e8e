package com.fentenix.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 消息摘要：UTF-8 字节的 MD5，32 位小写十六进制
 */
public final class HashUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private HashUtil() {
	}

	public static String hash(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
