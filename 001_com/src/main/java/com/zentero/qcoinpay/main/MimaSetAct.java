/*
 * Runs the first step of entering a new mobile password. It shows a MobilePwdSetPage and reads the
 * verify token and SetMPProcessModel from the launch extras. When the page hands back the typed
 * password, gotoConfirmMobilePwd starts a new QcoinActivity for MimaSetConfirmAct, forwarding the
 * password, token and model. Backing out reports a user-exit error through
 * PayNavigator.launchErrorState and finishes the flow using the start tag and keep-start flag from
 * the model.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.mimaconfirm.MobilePwdSetPage;
import com.zentero.qcoinpay.utils.PayNavigator;

public class MimaSetAct implements ActView, MimaSetCallback {
    private QcoinActivity mContainer;

    private MobilePwdSetPage mMainPage;
    /**
     * May be null; it is forwarded unchanged to the confirm step.
     */
    private String mVerifyCodeToken = null;
    /**
     * Carries the reset flag, caller, start tag and keep-start flag, and handleExit dereferences
     * it, so the launch extras must include it.
     */
    private SetMPProcessModel mModel;
    private ErrorModel mErrorModel;

    public MimaSetAct(QcoinActivity ctx) {
        mContainer = ctx;
        mErrorModel = new ErrorModel();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mMainPage = new MobilePwdSetPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootLayout());
        Bundle bundle = mContainer.getIntent().getExtras();
        mVerifyCodeToken = bundle
                .getString("verify_code_token");
        mModel = bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public void onResume() {
        // The keyboard is reset on every resume before the delayed click opens it again on the
        // password field.
        mMainPage.resetKeyboard(false);
        // 延迟200毫秒触发输入框下的键盘
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.triggerPwdClick();
            }
        }, 200);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        if (mMainPage != null) {
            mMainPage.dismissDialog();
        }
    }

    @Override
    public void onFinish() {
        if (mMainPage != null) {
            mMainPage.dismissDialog();
        }

        if (mMainPage != null && mMainPage.isProgressShowing()) {
            mMainPage.dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back closes the keyboard first, then the overlay, and only then leaves the flow.
            if (mMainPage != null && mMainPage.isKeyboardVisible()) {
                mMainPage.hideKeyboard();
            } else if (mMainPage != null && mMainPage.isOverlayShown()) {
                mMainPage.hideOverlay();
            } else {
                goBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }

    @Override
    public void gotoConfirmMobilePwd(String phonepwd) {
        Intent intent = new Intent(mContainer, QcoinActivity.class);
        intent.putExtra("mobile_pwd", phonepwd);
        intent.putExtra("verify_code_token", mVerifyCodeToken);
        intent.putExtra("pagetype", MimaSetConfirmAct.class.getName());
        // The same model is passed along so every later step can finish the flow in the same way.
        intent.putExtra("set_mp_process_model", mModel);
        mContainer.startActivity(intent);
    }

    @Override
    public void goBack() {
        mErrorModel.errorType = BlankAct.ErrorType.PC;
        // 1400 marks a plain user exit, paired with the user_exit text.
        mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = TextResources
                .getText(TextResources.StringKey.user_exit);
        handleExit();

    }

    @Override
    public void handleExit() {
    	PayNavigator.launchErrorState(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        // Finishes using the start tag and keep-start flag that the model carried from the start
        // of the flow.
        QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootLayout();
    }

}
