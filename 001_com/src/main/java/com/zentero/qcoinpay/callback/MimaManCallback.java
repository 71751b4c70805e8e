package com.zentero.qcoinpay.callback;

/**
 * 页面向流程控制者的回调
 */
public interface MimaManCallback extends PayNavigator {

    // 结束流程，通知发起方
    void handleExit();

    // 修改手机支付密码（先验证原密码）
    void modifyMobilePwd();

    // 忘记手机支付密码
    void forgetMobilePwd();

    // 设置手机支付密码
    void gotoSetMobilePwd();
}
