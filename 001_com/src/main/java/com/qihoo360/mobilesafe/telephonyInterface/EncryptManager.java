/*
 * Opens encrypted data from a class-path resource, an asset or a file, and returns a stream that
 * decrypts it with DES while it is read. Each decrypt method wraps its source in a
 * CipherInputStream built by buildCipher. The key is the MD5 digest of a string that xorDecrypt
 * derives from two fixed strings. Every failure along the way is caught and becomes a null result.
 */
package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptManager {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their Context.
	 */
	public static EncryptManager encryptManager = null;
	private Context mContext = null;

	public static EncryptManager getInstance(Context context) {
		if (encryptManager == null) {
			encryptManager = new EncryptManager(context);
		}

		return encryptManager;
	}

	public EncryptManager(Context context) {
		mContext = context;
	}

	public InputStream decryptClassResource() {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(
					"/com/qihoo360/mobilesafe/telephonyInterface/adaption_platform.dat");
			if (is == null) {
				return null;
			} else {
				Cipher cipher = buildCipher();
				return new CipherInputStream(is, cipher);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public InputStream decryptAssets(String fileName) {
		try {
			InputStream is = mContext.getAssets().open(fileName);
			Cipher cipher = buildCipher();
			return new CipherInputStream(is, cipher);
		} catch (Exception e) {
			return null;
		}
	}

	public InputStream decryptFile(File file) {
		try {
			InputStream is = new FileInputStream(file);
			Cipher cipher = buildCipher();
			return new CipherInputStream(is, cipher);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher buildCipher() {
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = null;
			// DESKeySpec uses the first 8 bytes of the 16-byte MD5 digest as the key.
			dks = new DESKeySpec(getKey());
			SecretKeyFactory keyFactory = null;
			keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cp = null;
			// Plain "DES" selects the provider's default mode and padding.
			cp = Cipher.getInstance("DES");
			cp.init(Cipher.DECRYPT_MODE, securekey, sr);
			return cp;
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getKey() {
		// The string is hashed as bytes in the platform's default charset.
		return MD5(getScretKey().getBytes());
	}

	/**
	 * Returns a 16-byte digest, or null only when MD5 is unavailable.
	 */
	public static byte[] MD5(byte[] data) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (messageDigest != null) {
			messageDigest.update(data);
			return messageDigest.digest();
		}
		return null;
	}

	/**
	 * 异或解出DES密钥的原始字符串
	 * 
	 * @return
	 */
	private String getScretKey() {
		String pwdXorKey = "XOR_KEY_PLACEHOLDER";
		char[] pwdArray = "SECRET_KEY_PLACEHOLDER".toCharArray();
		String pwdXorStr = new String(pwdArray);
		// Depends only on the two fixed strings, so every call yields the same key.
		return xorDecrypt(pwdXorStr, pwdXorKey);
	}

	private String xorDecrypt(String dataStr, String XorKeyStr) {
		if (dataStr == null || XorKeyStr == null)
			return "";
		char[] data = dataStr.toCharArray();
		char[] xorKey = XorKeyStr.toCharArray();
		StringBuilder sb = new StringBuilder();
		int itrKey = 0;
		char itrKeyChar = ' ';
		// The first length-1 key characters are used in order, and later positions use
		// xorKey[0]+i, so the last key character is never used. Each output character is the
		// bitwise NOT of o^k: for 'A' (0x41) and 'B' (0x42), o^k is 3 and -(3)-1 is -4, giving
		// char 0xFFFC.
		for (int i = 0; i < data.length; i++) {
			// 密钥用完后以首字符加当前下标作为异或值
			if (itrKey < xorKey.length - 1) {
				itrKeyChar = xorKey[itrKey];
				itrKey++;
			} else {
				itrKeyChar = (char) (xorKey[0] + (char) i);
			}
			char o = data[i];
			sb.append((char) (-(o ^ itrKeyChar) - 1));
		}
		return sb.toString();
	}
}
