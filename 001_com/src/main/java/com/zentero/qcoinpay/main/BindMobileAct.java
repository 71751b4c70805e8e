/*
 * Runs the bind-mobile screen inside a QcoinActivity. onCreate reads the process model, two flags
 * and the labels from the intent extras, then shows a BindMobilePage that calls back into
 * checkAccountExist and goBack. checkAccountExist validates the number locally and then checks it
 * on the server through UserConnection. On success it moves to the SMS step with the same model,
 * flag and label. goBack fills the error model and calls handleExit, which reports it through
 * PayNavigator and then finishes activities from the model's start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.http.RequestLifecycleManager;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.util.BitmapScaler;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.BindMobileCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.mimaconfirm.BindMobilePage;
import com.zentero.qcoinpay.utils.ActivityJumpUtil;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 绑定手机流程
 */
public class BindMobileAct implements ActView, BindMobileCallback {

    private QcoinActivity mContainer;
    private BindMobilePage mMainPage;
    private SetMPProcessModel mModel;
    private ErrorModel mErrorModel;
    /**
     * Defaults to true when the extra is absent, and picks which PayNavigator call handleExit
     * makes.
     */
    private boolean ifSetPassword;
    /**
     * Stays true until checkAccountExist first runs, even if that call rejects its input.
     * handleExit then sends 1600 instead of 1500.
     */
    private boolean isCancle = true;

    public String bindLabel;
    private String bindSmsLabel;

    public BindMobileAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle icicle) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = mContainer.getIntent();
        Bundle bundle = intent.getExtras();
        // handleExit and the SMS step both read mModel, so it has to be set here before any
        // callback runs.
        mModel = (SetMPProcessModel) bundle.getParcelable("set_mp_process_model");
        ifSetPassword = bundle.getBoolean("if_set_password", true);
        bindLabel = bundle.getString("bind_mobile_label");
        bindSmsLabel = bundle.getString("bind_mobile_sms_label");
        mMainPage = new BindMobilePage(mContainer, this);
        mContainer.setContentView(mMainPage.createView());
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Page resources are released on pause and again on destroy; onResume does not rebuild
        // anything.
        if (mMainPage != null) {
            mMainPage.releaseResources();
        }
    }

    @Override
    public void onDestroy() {
        if (mMainPage != null) {
            mMainPage.releaseResources();
        }
    }

    @Override
    public void onFinish() {
        // Hides a loading indicator that is still showing when the container finishes.
        if (mMainPage != null && mMainPage.isLoading()) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 means only the first key-down of a held back key is
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While loading, back cancels the requests tied to mContainer and records a PC error
            // with code 1300 and the user_cancel_loading text. It stays on the page and does not
            // call handleExit.
            if (mMainPage != null && mMainPage.isLoading()) {
                mMainPage.hideLoading();
                RequestLifecycleManager.release(mContainer);
                mErrorModel.errorType = BlankAct.ErrorType.PC;
                mErrorModel.pcErrorCode = Integer.toString(1300);
                mErrorModel.errorMsg = TextResources
                        .getText(TextResources.StringKey.user_cancel_loading);
            } else if (mMainPage != null && mMainPage.isEditing()) {
                mMainPage.cancelEditing();
            } else {
                goBack();
            }
            // Every back press returns true, so it is reported as handled; other keys return
            // false.
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.updateConfiguration(newConfig);
    }

    @Override
    public void checkAccountExist(final String mobile) {
        isCancle = false;
        //手机号码为空
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.enter_mobile_hint));
            return;
        }
        //手机号码格式校验
        if (!BitmapScaler.isMobileNumber(mobile)) {
            ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.bindmobile_num_error));
            return;
        }
        // Loading is shown before the request and hidden in both the success and the error
        // callback.
        mMainPage.showLoading();
        PayUtils.hideSoftKeyboard(mContainer);
        UserConnection con = new UserConnection(mContainer);
        con.checkAccountExist(mobile, new UserConnection.ResultCallBack() {
            @Override
            public void onSucess() {
                mMainPage.hideLoading();
                ActivityJumpUtil.startBindMobileSmsWithLabels(mContainer, mobile, mModel, ifSetPassword, bindSmsLabel);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                mMainPage.hideLoading();
                // Code 1037 replaces the server message with the mobile_invalid_binded text; any
                // other code shows errMsg as received.
                if (errCode == 1037) {
                    errMsg = TextResources.getText(TextResources.StringKey.mobile_invalid_binded);
                }
                ToastUtil.showShortToast(mContainer, errMsg);
            }
        });
    }


    @Override
    public void goBack() {
        // Leaving on purpose records a PC error with code 1400 and the user_exit text for
        // handleExit to report.
        mErrorModel.errorType = BlankAct.ErrorType.PC;
        mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = TextResources.getText(TextResources.StringKey.user_exit);
        handleExit();
    }

    @Override
    public void handleExit() {
        // With ifSetPassword the error goes to launchErrorState along with the model's reset flag.
        // Otherwise launchBindState receives 1500 if no number was checked yet, or 1600 after a
        // check.
        if (ifSetPassword) {
            PayNavigator.launchErrorState(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        } else {
            PayNavigator.launchBindState(mContainer, mErrorModel, isCancle ? 1500 : 1600, mModel.getCaller());
        }
        // This runs after either navigator call and finishes activities using the model's start
        // tag and keep flag.
        QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
    }
}
