/*
 * RSA helpers with PKCS#1 padding that exchange data as Base64 text. encryptByPublicKey encrypts a
 * UTF-8 string with the built-in public key, and decryptByPrivateKey runs one-block decryption
 * with the private key. decryptByPublicKey runs decryption with the public key over Base64 input,
 * block by block. The two build methods turn the key strings into key objects on every call. Each
 * public method logs any exception and returns null instead of throwing, so callers must check for
 * null.
 */
package com.zentero.qcoinpay.utils;

import android.util.Base64;

import com.zentero.framework.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipherUtil {
    private static final String PUBLIC_KEY_STR = ("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDD0DiWRSAwXfMJAB7a72jbYP1+f/CqCi0w8MveSH+8tBWjfYPBl9cCW9blD9YiGQl/MYPnKVM+va8prDoz0pav+3nttKi6esZV2SYvaLdKaC58bNTE/odUL9zsqzo4cTC8MUl7AiV66YliZfsP/zXk1ANsByExnJbIWXBXXa6XawIDAQAB");
    private static final String PRIVATE_KEY_STR = ("YOUR_RSA_PRIVATE_KEY");
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * Parses a Base64 X.509 SubjectPublicKeyInfo encoding into a public key; Base64 flag 0 is
     * Android's DEFAULT mode.
     */
    private static PublicKey buildPublicKey(String algorithm, String publicKeyStr) throws Exception {
        X509EncodedKeySpec x509EncodedKeySpec1 = new X509EncodedKeySpec(
                Base64.decode(publicKeyStr, 0));
        return KeyFactory.getInstance(algorithm).generatePublic(x509EncodedKeySpec1);
    }

    /**
     * Parses a Base64 PKCS#8 encoding into a private key in the same way.
     */
    private static PrivateKey buildPrivateKey(String algorithm, String privateKeyStr) throws Exception {
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
                Base64.decode(privateKeyStr, 0));
        return KeyFactory.getInstance(algorithm).generatePrivate(pkcs8EncodedKeySpec);
    }

    public static String encryptByPublicKey(String urlParam) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. The whole input goes through a single doFinal, so its
            // UTF-8 bytes must fit one RSA block; longer input throws, and the method returns
            // null.
            cipher.init(1, buildPublicKey(KEY_ALGORITHM, PUBLIC_KEY_STR));
            return Base64.encodeToString(cipher.doFinal(urlParam.getBytes("UTF-8")), 0);
        } catch (Exception e) {
            Logger.e("", "Exception", e);
            return null;
        }
    }

    public static String decryptByPrivateKey(String encrypted) {
        try {
            byte[] decode = Base64.decode(encrypted, 0);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The decoded bytes go through a single doFinal, so
            // they must form exactly one RSA block.
            cipher.init(2, buildPrivateKey(KEY_ALGORITHM, PRIVATE_KEY_STR));
            byte[] doFinal = cipher.doFinal(decode);
            String str = new String(doFinal, "UTF-8");
            return str;
        } catch (Exception e2) {
            Logger.e("", "Exception", e2);
            return null;
        }
    }

    /**
     * Splits the decoded input into 128-byte chunks and decrypts each chunk separately, then joins
     * the plaintexts before decoding them as UTF-8. For example, 256 decoded bytes are two full
     * blocks, while 300 bytes would be read as 128, 128 and 44, with the short last chunk passed
     * on as its own block.
     */
    public static String decryptByPublicKey(String data) {
        try {
            PublicKey publicKey = buildPublicKey(KEY_ALGORITHM, PUBLIC_KEY_STR);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(2, publicKey);
            InputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(data, 0));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // decrypt block by block, 128 bytes per RSA block
            byte[] buffer = new byte[128];
            while (true) {
                int read = byteArrayInputStream.read(buffer);
                // At end of stream, the plaintext of every block is returned as one UTF-8 string;
                // an empty decoded input gives "".
                if (read == -1) {
                    return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                }
                byte[] block = null;
                // A short read is copied into an array of exactly the bytes read, because passing
                // the whole buffer to doFinal would also decrypt stale bytes left over from the
                // previous block.
                if (buffer.length != read) {
                    byte[] partial = new byte[read];
                    for (int i = 0; i < read; i++) {
                        partial[i] = buffer[i];
                    }
                    block = partial;
                }
                if (block == null) {
                    block = buffer;
                }
                byteArrayOutputStream.write(cipher.doFinal(block));
            }
        } catch (Exception e) {
            Logger.e("", "Exception", e);
            return null;
        }
    }
}
