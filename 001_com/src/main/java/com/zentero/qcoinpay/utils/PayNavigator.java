package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * 流程结果的通知：以广播告诉发起流程的页面（action 为包名 + caller），结果码放在 set_state
 * （设置/修改手机支付密码）或 bind_state（绑定手机）中，失败时附带错误信息。
 */
public class PayNavigator {

    // 设置手机支付密码成功
    public static final int SET_SUCCESS = 300;
    // 修改（找回）手机支付密码成功
    public static final int RESET_SUCCESS = 400;
    // 设置失败
    public static final int SET_FAILURE = 500;
    // 修改失败
    public static final int RESET_FAILURE = 600;

    // 绑定成功
    public static final int BIND_SUCCESS = 1100;
    // 绑定失败
    public static final int BIND_FAILURE = 1200;

    private PayNavigator() {
    }

    /**
     * 设置/修改手机支付密码未完成
     */
    public static void launchErrorState(Activity activity, ErrorModel error, boolean isReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", isReset ? RESET_FAILURE : SET_FAILURE);
        if (error != null) {
            PayUtils.combineErrorIntent(intent, error);
        }
        PayUtils.broadcastWithAction(activity, intent, caller);
    }

    /**
     * 设置/修改手机支付密码成功
     */
    public static void launchSetSuccess(Activity activity, boolean isReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", isReset ? RESET_SUCCESS : SET_SUCCESS);
        PayUtils.broadcastWithAction(activity, intent, caller);
    }

    /**
     * 绑定手机的流程中途退出，state 为退出的情形（如 1500 未提交号码即取消，1600 提交后退出）
     */
    public static void launchBindState(Activity activity, ErrorModel error, int state, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", state);
        if (error != null) {
            PayUtils.combineErrorIntent(intent, error);
        }
        PayUtils.broadcastWithAction(activity, intent, caller);
    }

    public static void showBindSuccess(Activity activity, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", BIND_SUCCESS);
        PayUtils.broadcastWithAction(activity, intent, caller);
    }

    public static void showBindFailure(Activity activity, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", BIND_FAILURE);
        PayUtils.broadcastWithAction(activity, intent, caller);
    }
}
