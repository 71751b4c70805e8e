package com.zentero.qcoinpay.utils;

import com.zentero.framework.util.NoProGuard;

/**
 * 支付服务应答的签名，由本地库 frameso 计算（见 LoadLib，须先加载）
 */
public class SignUtil implements NoProGuard {

    /**
     * Only the native method is here. Calling it before the library is loaded throws
     * UnsatisfiedLinkError.
     */
    private SignUtil() {
    }

    /**
     * @param content 按键名排序、以 key=value&amp;... 连接的应答字段
     * @return 签名
     */
    public static native String getSign(String content);
}
