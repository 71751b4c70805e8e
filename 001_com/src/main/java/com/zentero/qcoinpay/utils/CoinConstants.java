package com.zentero.qcoinpay.utils;

/**
 * 支付模块的常量与运行时设置
 */
public class CoinConstants {

    // 版本号，随请求上送并显示在支付面板右下角
    public static final String version = "1.0.0";

    // 资源包（.dat）在 assets 中的完整路径，由 QcoinUtil.setResFullPath 设置
    public static String extraOne;

    // 插件资源目录（以分隔符结尾），由支付页面从 Intent 的 basefolder_load 取得
    public static String extraTwo;

    /**
     * Static members only. The two settings are process-wide and mutable.
     */
    private CoinConstants() {
    }
}
