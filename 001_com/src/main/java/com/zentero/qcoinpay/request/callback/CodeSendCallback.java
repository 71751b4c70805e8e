package com.zentero.qcoinpay.request.callback;

/**
 * 短信验证码发送按钮的倒计时与自动填入
 */
public interface CodeSendCallback {

    // 验证码已发出，开始倒计时
    void onCountdownStart();

    // 倒计时走了一秒
    void onCountdownTick();

    // 停止倒计时，恢复发送按钮
    void onCountdownCancel();

    // 填入从短信中读到的验证码
    void fillCode(String code);
}
