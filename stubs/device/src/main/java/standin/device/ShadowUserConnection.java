/*
 * Stand-in for frameso's functions of com.zentero.framework.login.UserConnection: getSign, the "sig" of an
 * account request's sorted parameters, is signed as ShadowSignUtil signs (hex MD5); doSign, which encrypts a
 * request's parameters into its "parad" (Base64 by the caller), is DES/CBC/PKCS5Padding with KEY's UTF-8 bytes
 * as key and IV.
 */
package standin.device;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zentero.framework.login.UserConnection", isInAndroidSdk = false)
public class ShadowUserConnection {

	/** The key frameso encrypts "parad" with (8 bytes). */
	private static final String KEY = "frameso1";

	@Implementation
	protected String getSign(String str) {
		return ShadowSignUtil.getSign(str);
	}

	@Implementation
	protected byte[] doSign(byte[] src) throws Exception {
		byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		return cipher.doFinal(src);
	}
}
