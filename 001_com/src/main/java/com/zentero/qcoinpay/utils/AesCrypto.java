package com.zentero.qcoinpay.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：密钥与 IV 为文本（UTF-8 字节），keyBits 位的密钥（多余部分截去，不足补 0），
 * transformation 如 "AES/CBC/PKCS5Padding"。失败时抛出 IllegalStateException。
 */
public class AesCrypto {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final String transformation;

    public AesCrypto(String key, String iv, String transformation, int keyBits) {
        // keyBits / 8 gives the key length. 128 gives 16 bytes and 256 gives 32. A keyBits value
        // that is not a multiple of 8 loses the remainder.
        this.key = new SecretKeySpec(fit(bytes(key), keyBits / 8), "AES");
        // The IV is always 16 bytes, the AES block size, whatever keyBits is.
        this.iv = new IvParameterSpec(fit(bytes(iv), 16));
        this.transformation = transformation;
    }

    private static byte[] bytes(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fit(byte[] src, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, 0, out, 0, Math.min(src.length, len));
        return out;
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] encrypt(String text) {
        return encrypt(bytes(text));
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            // A new Cipher on every call means no cipher state is shared between calls. All fields
            // are final.
            Cipher cipher = Cipher.getInstance(transformation);
            // ECB takes no IV and init rejects one, so the IV goes in only for other modes.
            if (transformation.contains("/ECB/")) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, iv);
            }
            // A wrong key or damaged data usually fails the padding check. That surfaces as
            // IllegalStateException.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
