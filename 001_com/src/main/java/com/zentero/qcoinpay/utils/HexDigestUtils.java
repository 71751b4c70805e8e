/*
 * Turns strings into hexadecimal digest text and byte arrays into zero-padded hex strings, and
 * passes MD5 of text on to the framework MD5 helper. digestHex first narrows the string to one
 * byte per character with toLowByteArray. It then digests those bytes and spells each digest byte
 * as two lowercase hex digits, returning null if any step throws.
 */
package com.zentero.qcoinpay.utils;

import com.zentero.framework.MD5;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class HexDigestUtils {

    /**
     * Keeps the low byte of each UTF-16 code unit, which is the even-indexed byte in little-endian
     * order, so "AB" gives {0x41, 0x42}. Even bytes equal to 0xFF or 0xFE are skipped. The array
     * is still sized to the character count, so skipped units leave trailing zeros, and an empty
     * string gives an empty array.
     */
    public static byte[] toLowByteArray(String str) throws UnsupportedEncodingException {

        int length = str.length();
        byte[] t = str.getBytes("UTF-16LE");

        byte[] source = new byte[length];
        int k = 0;
        for(int i=0;i<t.length;i=i+2){
            if(t[i] == (byte)0xFF || t[i] == (byte)0xFE){
                continue;
            }
            source[k] = t[i];
            // Stops once one byte per character has been taken; otherwise the loop ends at the end
            // of t.
            if(++k == length){
                break;
            }
        }
        return source;
    }

    public static String digestHex(String str) {

        try {
            byte[] source = toLowByteArray(str);
            char s[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };// 用来将字节转换成
            // 16 进制表示的字符
            MessageDigest md = MessageDigest.getInstance("");
            md.update(source);
            byte tmp[] = md.digest();
            char[] str2 = new char[tmp.length * 2];
            int k=0;
            for (int i = 0; i < tmp.length; i++) {
                byte byte0 = tmp[i];
                // High nibble first, so byte 0xA7 becomes "a7". Masking with 0xF after the shift
                // keeps the index in 0..15 even for negative, sign-extended bytes.
                str2[k++] = s[(byte0 >>> 4) & 0xF];
                str2[k++] = s[byte0 & 0xF];
            }
            String result = new String(str2);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 将byte数组转化成16进制字符串（每个字节转化成两位）
     * @param buf byte数组
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] buf){
        if(buf == null){
            return "";
        }
        if(buf.length == 0){
            return "";
        }
        // The output starts as all '0' characters (0x30) so the BigInteger text, which drops
        // leading zero digits, can be right-aligned into it: {0x00, 0x0F} gives "f", which is
        // copied into "0000" as "000f".
        byte[] result = new byte[buf.length * 2];
        for(int i=0;i<result.length;i++){//指定长度
            result[i] = (byte)0x30;
        }
        // A leading zero byte makes BigInteger read the bytes as a positive number, so {0xFF}
        // gives "ff" rather than "-1".
        byte[] buff = new byte[buf.length+1];
        buff[0] = 0;
        System.arraycopy(buf, 0, buff, 1, buf.length);

        //字节数组用bigInteger来进行转化成16进制
        BigInteger bigInteger = new BigInteger(buff);
        String str = bigInteger.toString(16);//16进制转化
        byte[] hex = str.getBytes();
        System.arraycopy(hex, 0, result, result.length - hex.length, hex.length);
        return new String(result);
    }

    /**
     * UTF-8 文本的 MD5，32 位小写十六进制
     */
    public static String md5(String str) {
        return MD5.getMD5(str);
    }
}
