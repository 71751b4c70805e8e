/*
 * Encrypts a string in a hybrid way: the text is prefixed with its hash and '#', AES-encrypted
 * under a freshly generated key and Base64-encoded, while that AES key is RSA-encrypted with the
 * configured public key. Both parts are returned in one map under AES_DATA and RSA_DATA.
 */
package com.fentenix.interfaces.Cryptor;

import android.util.Base64;

import com.fentenix.utils.AesUtil;
import com.fentenix.utils.Constants;
import com.fentenix.utils.HashUtil;
import com.fentenix.utils.RSAHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ABSCryptor implements Cryptor {

	/**
	 * Separates the hash prefix from the payload, so data "x" with hash H becomes "H#x" before
	 * encryption.
	 */
	public static final char SPLIT = '#';
	public static final String RSA_DATA = "RSA_DATA";
	public static final String AES_DATA = "AES_DATA";

	public static final String DEFAULT_CHAR_SET = "UTF-8";

	@Override
	public Map encrypt(String data) {
		try {
			// original data
			String originData = HashUtil.hash(data) + SPLIT + data;
			// generate a AES key
			String aesKey = AesUtil.generateKey();
			// encrypt data by aesKey
			byte[] b = AesUtil.encrypt(originData.getBytes(), aesKey.getBytes());
			// NO_WRAP keeps the Base64 text on one line with no inserted newlines.
			String aesEncryptData = Base64.encodeToString(b, Base64.NO_WRAP);
			// encrypt aesKey by RSA
			String rsaData = RSAHelper.encryptByPublicKey(aesKey, RSAConfig.instance().getPublicKey_abs());
			Map<String, String> rmap = new HashMap<String, String>();
			// in debug mode the data is sent unencrypted
			if (Constants.DEBUG) {
				rmap.put(AES_DATA, originData);
			} else {
				rmap.put(AES_DATA, aesEncryptData);
			}
			rmap.put(RSA_DATA, rsaData);
			return rmap;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is only printed, so callers get null instead of a map and must check for
		// it.
		return null;
	}

	@Override
	public String decrypt(String data) {
		String aesKey = AesUtil.generateKey();
		byte[] desKey = aesKey.getBytes();
		// The input is expected to be single-line Base64, matching the NO_WRAP encoding used by
		// encrypt.
		byte[] desData = Base64.decode(data, Base64.NO_WRAP);

		try {
			byte[] decryptedData = AesUtil.decrypt(desData, desKey);
			return new String(decryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
