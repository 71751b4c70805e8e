package com.zentero.qcoinpay.callback;

/**
 * 页面向流程控制者的回调
 */
public interface BindMobileSmsCallback extends PayNavigator {

    // 结束流程，通知发起方
    void handleExit();

    // 请求短信验证码
    void clickRequestSMSCode(String mobile);

    // 提交短信验证码
    void clickVerifySMSCode(String code);
}
