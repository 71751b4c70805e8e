package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/**
 * 页面向流程控制者的回调
 */
public interface MimaSetCallback extends PayNavigator {

    // 结束流程，通知发起方
    void handleExit();

    // 进入确认密码页面
    void gotoConfirmMobilePwd(String phonepwd);

    // 安全键盘加在这个容器中
    ViewGroup getRootViewGroup();
}
