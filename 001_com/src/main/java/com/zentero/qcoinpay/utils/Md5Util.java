package com.zentero.qcoinpay.utils;

import com.zentero.framework.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 流内容的 MD5（32 位小写十六进制），读到流末尾，不关闭流
 */
public class Md5Util {

    private Md5Util() {
    }

    public static String computeStreamMd5(InputStream in) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Reads in 8 KB chunks, so a large stream is never held in memory whole.
        byte[] buf = new byte[8192];
        int n;
        // An IOException from read propagates with the stream left open and partly read.
        while ((n = in.read(buf)) != -1) {
            md.update(buf, 0, n);
        }
        return MD5.toHex(md.digest());
    }
}
