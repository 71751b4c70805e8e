/*
 * Passes a message to an RsaCipher built from a Base64 public key. The key comes from the
 * "sdk.server.rsa" system property, or from the built-in value when the property is unset. The
 * cipher is cached until the key string changes. Any failure prints a stack trace instead of
 * throwing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import com.qihoo.gamecenter.sdk.common.util.Base64Codec;

public class RsaHelper {

    private static RsaCipher cipher = null;
    private static String cipherKey = null;

    public static byte[] transform(byte[] message) {
        // the system property "sdk.server.rsa" names the key of the server that sdk.server points at
        String base64PublicKey = System.getProperty("sdk.server.rsa",
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB");
        if (cipher == null || !base64PublicKey.equals(cipherKey)) {
            try {
                byte[] publicKey = Base64Codec.decode(base64PublicKey.getBytes("UTF-8"), 0);
                cipher = new RsaCipher(publicKey);
                // The key string is recorded only after the cipher is built, so a key that failed
                // to build is tried again on the next call.
                cipherKey = base64PublicKey;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        try {
            // If building failed and no cipher existed before, cipher is null; the exception is
            // caught and null is returned. If an earlier cipher exists, it stays in use.
            return cipher.transform(message);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

}
