package com.zentero.qcoinpay.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * 支付面板与其子页面向支付页面（PayAct）发出的操作
 */
public interface PayActionHandler {

    /**
     * 用支付密码支付：isMobilePwd 为 true 时 safeToken 是安全键盘给出的手机支付密码密文
     */
    void clickBuy(View inputPwdPage, String payMethod, String paypwd, String safeToken, String userBindPhone,
            boolean isMobilePwd);

    // 打开设置支付密码页
    void showNewWindow(String payMethod, String userBindPhone, View closeBtn);

    // 打开找回支付密码页
    void showNewWindow(String payMethod, String named, String userBindPhone, String serverTips, String tipsEnd,
            View closeBtn);

    // 设置（isReset 为 false）或找回手机支付密码，参数为 qid 与两个登录 cookie
    void clickSetMobilePwd(String qid, String qcookie, String tcookie, boolean isReset);

    // 设置支付密码
    void clickSetPwd(String paypwd, String confirmpwd, String question, String answer);

    // 找回支付密码：短信验证
    void clickRequestSMSCode(String payMethod, String mobilePhone);

    /**
     * Finds the pay password by SMS, using the received code and the new password. It differs from
     * the question-based overload below only in parameter count.
     */
    void clickResetPwd(String msgCode, String payPwd);

    // 找回支付密码：密保问题
    void clickResetPwd(String question, String answer, String paypwd);

    // 子页面关闭，resultCode 200 表示回到支付主页
    void goBack(String viewClassName, int resultCode);

    // 安全键盘加在这个容器中
    ViewGroup getRootViewGroup();
}
