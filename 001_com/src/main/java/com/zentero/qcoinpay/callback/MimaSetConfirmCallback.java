package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/**
 * 页面向流程控制者的回调
 */
public interface MimaSetConfirmCallback extends PayNavigator {

    // 结束流程，通知发起方
    void handleExit();

    // 提交设置的密码（确认输入的密文及其摘要）
    void clickSetMobilePwd(String rePhonePwd, String phonepwdOrigin);

    // 安全键盘加在这个容器中
    ViewGroup getRootViewGroup();
}
