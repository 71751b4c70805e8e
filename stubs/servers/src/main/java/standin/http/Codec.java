/*
 * Part of the HTTP stand-in (see HttpStandIn): the encodings the SDK's requests and answers use.
 * DES/CBC/PKCS5Padding with a text key (its first 8 UTF-8 bytes, as key and IV) and Base64, as the
 * SDK's EncryptUtil; RSA (PKCS#1) with the stand-in's own key pair, whose public key the SDK takes
 * from the setting sdk.server.rsa; MD5 signs.
 */
package standin.http;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Codec {

	/** the key of the account API's "parad" and of its encrypted answers (the SDK's RequestSigner) */
	public static final String PARAM_KEY = "YOUR_PARAM_KEY";

	private static PrivateKey privateKey;

	private Codec() {
	}

	/** the Base64 of text encrypted with key */
	public static String encrypt(String text, String key) {
		try {
			return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the text decrypted from its Base64 with key, null when it can't be */
	public static String decrypt(String base64, String key) {
		try {
			return new String(des(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(base64.trim()), key), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] des(int mode, byte[] data, String key) throws Exception {
		byte[] k = new byte[8];
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 8));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return cipher.doFinal(data);
	}

	/** the text of the Base64 that the SDK encrypted with the stand-in's public key, null when it can't be read */
	public static String rsaDecrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static synchronized PrivateKey privateKey() throws Exception {
		if (privateKey == null) {
			byte[] der = Base64.getMimeDecoder().decode(resource("rsa_private.txt").trim());
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		return privateKey;
	}

	/** the stand-in's public key (X.509, Base64): the value of the setting sdk.server.rsa */
	public static String publicKey() {
		return resource("rsa_public.txt").trim();
	}

	/** a text resource of standin/http */
	static String resource(String name) {
		try (InputStream in = Codec.class.getResourceAsStream(name)) {
			return new String(HttpStandIn.read(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("no resource " + name, e);
		}
	}

	/** lower-case hex MD5 of the UTF-8 text */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** name=value pairs joined by '&', the values URL-decoded when decode is set; empty for null */
	public static Map<String, String> query(String text, boolean decode) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			// A pair without '=' is dropped and names stay URL-encoded; standard form decoding
			// keeps such a pair with an empty value and decodes names as well.
			if (i > 0) {
				String value = pair.substring(i + 1);
				try {
					map.put(pair.substring(0, i), decode ? URLDecoder.decode(value, "UTF-8") : value);
				} catch (Exception e) {
					map.put(pair.substring(0, i), value);
				}
			}
		}
		return map;
	}
}
