package com.fentenix.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥操作，公钥为 Base64 编码的 X.509 格式
 */
public final class RSAHelper {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String SIGN_ALGORITHM = "MD5withRSA";

	private RSAHelper() {
	}

	public static PublicKey getPublicKey(String base64Key) throws Exception {
		byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	// 用公钥加密 UTF-8 文本，按密钥长度分段，结果为 Base64（无换行）
	public static String encryptByPublicKey(String data, String base64Key) throws Exception {
		PublicKey key = getPublicKey(base64Key);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] plain = data.getBytes("UTF-8");
		int block = cipher.getOutputSize(1) - 11;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int off = 0; off < plain.length; off += block) {
			out.write(cipher.doFinal(plain, off, Math.min(block, plain.length - off)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 验证服务器对 data 的签名（Base64），签名不对或任何一项无法解析都返回 false
	 */
	public static boolean verify(String data, String base64Key, String sign) {
		if (data == null || base64Key == null || sign == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(getPublicKey(base64Key));
			signature.update(data.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.error("RSA verify failed: " + e);
			return false;
		}
	}
}
