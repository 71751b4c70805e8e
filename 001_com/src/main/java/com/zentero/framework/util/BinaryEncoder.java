package com.zentero.framework.util;

import android.util.Base64;

/**
 * 二进制数据与文本互转（Base64，无换行）
 */
public final class BinaryEncoder {
    private BinaryEncoder() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        // NO_WRAP keeps the output on one line. A null input gives "".
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        // Null gives an empty array. Malformed Base64 makes android.util.Base64 throw
        // IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
