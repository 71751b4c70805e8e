package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestLifecycleManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.customview.LoadingView;
import com.zentero.qcoinpay.utils.ActivityJumpUtil;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 流程的起始页：只显示加载遮罩，按 QcoinUtil 放入的参数把用户带到相应的流程，并作为该流程启动标记
 * 所在的页面，流程结束时与之一同关闭。
 * <ul>
 * <li>if_c_order 为 "Y"：向支付服务下单，成功后进入支付页面（PayAct）；</li>
 * <li>带 bind_mobile_label：绑定手机（if_set_password 决定绑定后是否设置手机支付密码）；</li>
 * <li>其余：设置（if_reset "N"）或找回（"Y"）手机支付密码，已绑定手机时先短信验证，否则先绑定手机。</li>
 * </ul>
 * 结果以广播告诉发起方，action 为包名 + blank_caller。
 */
public class BlankAct implements ActView {

    private static final String TAG = "BlankAct";

    /**
     * 错误来源：PC 为支付服务，UC 为用户中心
     */
    public enum ErrorType {
        PC, UC
    }

    private final QcoinActivity mContainer;
    private final ErrorModel mErrorModel = new ErrorModel();
    private SetMPProcessModel mModel;
    private LoadingView mLoadingView;
    private boolean mBindOnly;

    public BlankAct(QcoinActivity container) {
        mContainer = container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent it = mContainer.getIntent();
        mLoadingView = new LoadingView(mContainer);
        String hint = it.getStringExtra("loading_hint");
        mLoadingView.setLoadingText(TextUtils.isEmpty(hint) ? TextResources.getString(StringKey.process_loading) : hint);
        mContainer.setContentView(mLoadingView);

        // Anything other than "Y", missing included, is treated as "N".
        String ifReset = "Y".equals(it.getStringExtra("if_reset")) ? "Y" : "N";
        // keepStart is "N", so ending the flow also closes the start page.
        mModel = new SetMPProcessModel(ifReset, it.getStringExtra("blank_caller"), mContainer.getTagStartMode(), "N");

        // if_c_order is checked first, so it wins even when bind_mobile_label is also present.
        if ("Y".equals(it.getStringExtra("if_c_order"))) {
            createOrder(it);
        } else if (it.hasExtra("bind_mobile_label")) {
            // mBindOnly decides in handleExit whether the result goes through launchBindState or
            // launchErrorState.
            mBindOnly = !it.getBooleanExtra("if_set_password", false);
            ActivityJumpUtil.startBindMobile(mContainer, mModel, !mBindOnly, it.getStringExtra("bind_mobile_label"),
                    it.getStringExtra("bind_mobile_sms_label"));
        } else {
            queryBoundMobile();
        }
    }

    /**
     * 下单：成功后带着订单令牌与签名密钥进入支付页面
     */
    private void createOrder(Intent it) {
        RequestParams params = new RequestParams();
        params.put("pay_amount", it.getStringExtra("create_pay_amount"));
        params.put("order_amount", it.getStringExtra("create_order_amount"));
        params.put("rebate_amount", it.getStringExtra("create_rebate_amount"));
        params.put("act_id", it.getStringExtra("act_id"));
        new QcoinHttpRequest(mContainer).sendRequest(ApiUrls.addOrderByMobiUrl, params, new QcoinBaseResponseHandler() {
            @Override
            public void onSuccessed(JSONObject record) {
                String token = record == null ? null : record.optString("token", null);
                String secKey = record == null ? null : record.optString("seckey", null);
                // 签名密钥前 16 位为 AES 密钥，其余为 IV，少于 17 位无法使用
                if (TextUtils.isEmpty(token) || secKey == null || secKey.length() <= 16) {
                    failOrder(TextResources.getString(StringKey.pay_fail));
                    return;
                }
                    Intent pay = new Intent(mContainer, QcoinActivity.class);
                // The container creates the page from this class name by reflection, so PayAct
                // needs its public QcoinActivity constructor.
                pay.putExtra("pagetype", PayAct.class.getName());
                pay.putExtra("token", token);
                pay.putExtra("seckey", secKey);
                mContainer.startActivity(pay);
                // The start page closes once the pay page starts. The order path never reaches
                // handleExit, so it sends no result broadcast.
                mContainer.finish();
            }

            @Override
            public void onFailed(String resultCode, String showType, String message) {
                // An empty server message falls back to pay_fail. A network error message is shown
                // as given.
                failOrder(TextUtils.isEmpty(message) ? TextResources.getString(StringKey.pay_fail) : message);
            }

            @Override
            public void onNetWorkError(int statusCode, String message) {
                failOrder(message);
            }
        });
    }

    private void failOrder(String message) {
        ToastUtil.showShortToast(mContainer, message);
        mContainer.finish();
    }

    /**
     * 查询当前用户绑定的手机：已绑定则短信验证该手机，否则先绑定手机，然后设置手机支付密码
     */
    private void queryBoundMobile() {
        new QcoinHttpRequest(mContainer).sendRequest(ApiUrls.getUserInfoUrl, new RequestParams(),
                new QcoinBaseResponseHandler() {
                    @Override
                    public void onSuccessed(JSONObject record) {
                        // A missing or empty user_bindphone counts as not bound.
                        String mobile = record == null ? "" : record.optString("user_bindphone", "");
                                    if (TextUtils.isEmpty(mobile)) {
                            // true means the password is set after binding.
                            ActivityJumpUtil.startBindMobile(mContainer, mModel, true, null, null);
                        } else {
                            ActivityJumpUtil.startBindMobileSms(mContainer, mobile, mModel);
                        }
                    }

                    @Override
                    public void onFailed(String resultCode, String showType, String message) {
                        // The error is filled in before handleExit, which passes mErrorModel on.
                        mErrorModel.errorType = ErrorType.PC;
                        mErrorModel.pcErrorCode = resultCode;
                        mErrorModel.errorMsg = message;
                        ToastUtil.showShortToast(mContainer, message);
                        handleExit();
                    }

                    @Override
                    public void onNetWorkError(int statusCode, String message) {
                        mErrorModel.errorType = ErrorType.PC;
                        mErrorModel.pcErrorCode = Integer.toString(statusCode);
                        mErrorModel.errorMsg = message;
                        ToastUtil.showShortToast(mContainer, message);
                        handleExit();
                    }
                });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key end the flow only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 用户取消：停止请求，按主动退出（1400）结束流程
            RequestLifecycleManager.release(mContainer);
            mErrorModel.errorType = ErrorType.PC;
            mErrorModel.pcErrorCode = Integer.toString(1400);
            mErrorModel.errorMsg = TextResources.getString(StringKey.user_exit);
            handleExit();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    private void handleExit() {
        // In the order flow, failures are reported only by toast, with no result launch.
        if (!"Y".equals(mContainer.getIntent().getStringExtra("if_c_order"))) {
            if (mBindOnly) {
                PayNavigator.launchBindState(mContainer, mErrorModel, 1500, mModel.getCaller());
            } else {
                PayNavigator.launchErrorState(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
            }
        }
        // Closes the pages started from this flow's start tag, keeping the start page only when
        // keepStart is "Y".
        if (mModel.getStartTag() != -1) {
            QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
        }
        // Skips finish when the activity is already finishing.
        if (!mContainer.isFinishing()) {
            mContainer.finish();
        }
    }

    /**
     * 邮箱验证网页的 JavaScript 接口（由 WapAct 注入，名字见 ActivityJumpUtil.startVerifyMailboxWap）：
     * 网页验证通过后交回令牌，继续设置手机支付密码，或在只绑定时报告绑定成功
     */
    public static class VerifyMailboxCallback extends WapAct.JavaScriptCallback {
        private final WapAct listener;

        public VerifyMailboxCallback(Activity ac, Object param, WapAct listener) {
            super(ac, param);
            this.listener = listener;
        }

        @JavascriptInterface
        public void onVerified(final String token) {
            // JavaScript interface methods are called off the main thread, so the page work is
            // posted through getHandler.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Activity act = getActivity();
                    // The flag is read from the hosting activity's Intent. Without it, or when
                    // mParam is not a SetMPProcessModel, success is reported to listener.
                    boolean setPassword = act.getIntent().getBooleanExtra("if_set_password", false);
                    if (setPassword && mParam instanceof SetMPProcessModel) {
                        ActivityJumpUtil.startSetPassword(act, (SetMPProcessModel) mParam, token);
                    } else if (listener != null) {
                        listener.handleSetSucc();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onCancel() {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // With no WapAct listener, the hosting activity is finished directly.
                    if (listener != null) {
                        listener.goBack();
                    } else {
                        Logger.d(TAG, "mailbox page closed");
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
