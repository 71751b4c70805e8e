package com.zentero.qcoinpay.callback;

/**
 * 页面的返回操作
 */
public interface PayNavigator {
    /**
     * Leaves the current page. handleExit on the sub-interfaces ends the whole flow instead.
     */
    void goBack();
}
