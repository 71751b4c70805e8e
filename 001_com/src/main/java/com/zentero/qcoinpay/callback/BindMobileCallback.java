package com.zentero.qcoinpay.callback;

/**
 * 页面向流程控制者的回调
 */
public interface BindMobileCallback extends PayNavigator {

    // 结束流程，通知发起方
    void handleExit();

    // 检查手机号并发送验证码
    void checkAccountExist(String mobile);
}
