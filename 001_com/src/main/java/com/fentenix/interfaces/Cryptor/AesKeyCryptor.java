/*
 * Encrypts a password with the password RSA public key and prefixes a fixed header; if encryption
 * fails, only the header is returned.
 */
package com.fentenix.interfaces.Cryptor;

import com.fentenix.utils.RSAHelper;
import com.fentenix.utils.Logger;

public class AesKeyCryptor {

	public static String encodePwd(String pwd) {
		String PwdHead = "!!0001";
		String mPah = RSAConfig.instance().getPublicKey_pwd();
		String cldPwd;
		try {
			cldPwd = RSAHelper.encryptByPublicKey(pwd, mPah);
		} catch (Exception e) {
			e.printStackTrace();
			cldPwd = "";
			Logger.debug(e.toString());
		}
		return PwdHead + cldPwd;
	}

}
