/*
 * Collects the server endpoint addresses as string constants, each built by appending a path to
 * one of two hosts. apiHost serves the securePay order, payment, password and SMS endpoints.
 * payHost serves the YaMobi user info, phone password, captcha, password and order endpoints.
 */
package com.zentero.qcoinpay.common;

/**
 * Api 接口地址定义
 */
public class ApiUrls {
    /**
     * Every securePay URL below starts with this host, so changing it moves all of them at once.
     */
    public static final String apiHost = "https://api.wallet.example";
    /**
     * Every YaMobi URL below starts with this host.
     */
    public static final String payHost = "https://www.wallet.example";


    public static final String openPhonePwdUrl = payHost + "/YaMobi/openPhonePwd"; //开通手机支付密码



    public static final String getOrderUrl = apiHost + "/securePay/getOrder";

    public static final String payOrderUrl = apiHost + "/securePay/payOrder"; //支付订单

    public static final String initPaypwdUrl = apiHost + "/securePay/initQidPaypwd"; //初始化支付密码

    public static final String sendSmsCodeUrl = apiHost + "/securePay/sendSMSCode";//发送短信

    public static final String resetPayPwdUrl = apiHost + "/securePay/resetQcoinPayPwd"; //重置支付密码


    public static final String getUserInfoUrl = payHost + "/yaMobi/getUserInfo";

    public static final String setPhonePwdUrl = payHost + "/YaMobi/doSetPhonePwd"; //设置手机支付密码

    public static final String closePhonePwdQueryUrl = payHost + "/YaMobi/closePhonePwdQuery"; //查询关闭

    public static final String closePhonePwdUrl = payHost + "/YaMobi/closePhonePwd"; //关闭手机支付密码

//短信
    public static final String sendCaptchaUrl = payHost + "/YaMobi/sendCaptcha";

    public static final String verifyCaptchaUrl = payHost + "/YaMobi/verifyCaptcha";

//支付密码相关

    public static final String hasPasswdUrl = payHost + "/YaMobi/hasPasswd";

    public static final String verifyPasswdUrl = payHost + "/YaMobi/verifyPasswd";

    public static final String addOrderByMobiUrl = payHost + "/YaMobi/addOrderByMobi"; //下单


}
