package com.zentero.qcoinpay.callback;

/**
 * 页面向流程控制者的回调
 */
public interface MimaSetResultCallback extends PayNavigator {

    // 结束流程，通知发起方
    void handleExit();

}
