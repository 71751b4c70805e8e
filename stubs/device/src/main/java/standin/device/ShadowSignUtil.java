/*
 * Stand-in for frameso's com.zentero.qcoinpay.utils.SignUtil.getSign, the signature of a pay service answer
 * (its fields sorted by name, "key=value&..."): the lower-case hex MD5 of that text (UTF-8).
 */
package standin.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zentero.qcoinpay.utils.SignUtil", isInAndroidSdk = false)
public class ShadowSignUtil {

	@Implementation
	protected static String getSign(String content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
