package com.zentero.qcoinpay.config;

/**
 * 当前支付会话的共享状态：登录信息（qid 与两个 cookie）、是否已设置手机支付密码、支付结果标志
 */
public class PayConfig {

    /**
     * Unset fields are null. QcoinHttpRequest then adds no qid, or no Cookie when both cookies are
     * unset.
     */
    public static String qid;

    public static String qcookie;

    public static String tcookie;

    // "Y" 已设置手机支付密码，"N" 未设置
    public static String hasMobilePwd;

    // "Y" 时支付结果报为 700（成功），否则 800
    public static String payStateFlag;

    private PayConfig() {
    }
}
