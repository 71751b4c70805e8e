/*
 * Runs the confirm step of setting a mobile password, where the user enters the password again.
 * clickSetMobilePwd posts a "setyaphonepwd" request with the first password, the re-entry, the
 * original value, an optional token and a Y/N reset flag. On success, handleSetSucc shows an
 * auto-dismiss toast and schedules dismissRunable, which after 3 seconds launches the success
 * state and finishes the flow. On failure, the error is stored in mErrorModel and the page shows
 * the result. The shared handler, runnable and toastDialog are cleaned up in onDestroy and
 * onFinish.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestLifecycleManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.callback.MimaSetConfirmCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.customview.AutoDismissDialog;
import com.zentero.qcoinpay.payview.mimaconfirm.SetMobilePwdConfirmPage;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 设置手机密码－－－确认页面
 */
public class MimaSetConfirmAct implements ActView, MimaSetConfirmCallback {

    private static final String TAG = "MimaSetConfirmAct";

    private QcoinActivity mContainer;

    private SetMobilePwdConfirmPage mMainPage;

    /**
     * The password typed on the previous step, sent as "phonepwd".
     */
    private String mMobilePwd;
    /**
     * Optional; the request includes it only when it is non-empty.
     */
    private String mVerifyCodeToken;
    private SetMPProcessModel mModel;

    private ErrorModel mErrorModel;

    public MimaSetConfirmAct(QcoinActivity ctx) {
        mContainer = ctx;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new SetMobilePwdConfirmPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootLayout());

        Bundle bundle = mContainer.getIntent().getExtras();
        mMobilePwd = bundle.getString("mobile_pwd");
        mVerifyCodeToken = bundle
                .getString("verify_code_token");
        mModel = bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public void onResume() {
        // The keyboard and scroll are skipped while a progress or overlay is up, so they do not
        // pop up over it.
        if (!mMainPage.isProgressShowing() && !mMainPage.isOverlayShown()) {
            // 延迟200毫秒滚动到顶部
            autoScrollToTop(200);
            // 延迟200毫秒触发确认密码下的键盘
            autoShowKeyBoard(200);
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * A no-arg Handler binds to the looper of the thread that builds this object, which is where
     * dismissRunable runs.
     */
    private Handler handler = new Handler();

    private Runnable dismissRunable = new Runnable() {

        @Override
        public void run() {
            // Reports success to the caller and finishes the flow, so nothing is shown beyond the
            // toast.
            PayNavigator.launchSetSuccess(mContainer, mModel.isReset(), mModel.getCaller());
            QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
            handler.removeCallbacks(this);
        }
    };

    /**
     * Kept as a field so the lifecycle callbacks can dismiss it.
     */
    private AutoDismissDialog toastDialog;

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops the success launch and finish from firing after this
        // screen is gone.
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (mMainPage != null) {
            mMainPage.dismissDialog();
        }
    }

    @Override
    public void onFinish() {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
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
            // Back cancels a running request first, then closes the keyboard, then the overlay,
            // and only then goes back.
            if (mMainPage != null && mMainPage.isProgressShowing()) {
                mMainPage.dismissProgress();
                RequestLifecycleManager.release(mContainer);

                // Cancelling records error 1300 but stays on the page; handleExit would report it
                // later.
                mErrorModel.errorType = BlankAct.ErrorType.PC;
                mErrorModel.pcErrorCode = Integer
                        .toString(1300);
                mErrorModel.errorMsg = TextResources
                        .getText(TextResources.StringKey.user_cancel_loading);

            } else if (mMainPage != null && mMainPage.isKeyboardShowing()) {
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

        mMainPage.restoreLayoutAfterInput(newConfig);
        // 横竖屏切换时，滚动到顶部
        autoScrollToTop(200);
    }

    @Override
    public void clickSetMobilePwd(String rePhonePwd, String phonepwdOrigin) {
        // The progress is shown before sending, and each response callback dismisses it.
        mMainPage.showDefaultProgress();

        Logger.d(TAG, "enter clickSetMobilePwd");
        Logger.d(TAG, "ifReset : " + mModel.isReset());

        RequestParams params = new RequestParams();
        params.put("type", "setyaphonepwd");
        params.put("phonepwd_orgi", phonepwdOrigin);
        params.put("phonepwd", mMobilePwd);
        params.put("re_phonepwd", rePhonePwd);
        if (!TextUtils.isEmpty(mVerifyCodeToken)) {
            params.put("token", mVerifyCodeToken);
        }
        // The server gets "Y" for a reset flow and "N" for a first-time set.
        params.put("reset_flag", mModel.isReset() ? "Y" : "N");

        QcoinHttpRequest request = new QcoinHttpRequest(mContainer);
        request.sendRequest("https://pay.example/YaMobi/doSetPhonePwd", params,
                new QcoinBaseResponseHandler() {
                    @Override
                    public void onSuccessed(JSONObject record) {
                        mMainPage.dismissProgress();
                        Logger.d(TAG, "clickSetMobilePwd record is : "
                                + record.toString());
                        handleSetSucc();
                    }

                    @Override
                    public void onNetWorkError(int errorCode, String message) {
                        mMainPage.dismissProgress();

                        // A network error is recorded and shown as a toast, and the user stays on
                        // the page to retry.
                        mErrorModel.errorType = BlankAct.ErrorType.PC;
                        mErrorModel.errorMsg = message;
                        mErrorModel.pcErrorCode = Integer
                                .toString(errorCode);

                        ToastUtil.showShortToast(mContainer, message);
                    }

                    @Override
                    public void onFailed(String result_code, String resultState,
                            String msg) {
                        Logger.e(TAG, "onFailed result_code : " + result_code);
                        mMainPage.dismissProgress();


                        // The server message replaces the default failure text only when it is
                        // non-empty.
                        String errorMsg = TextResources
                                .getText(TextResources.StringKey.set_mobile_pwd_fail);
                        if (!TextUtils.isEmpty(msg)) {
                            errorMsg = msg;
                        }

                        mErrorModel.errorType = BlankAct.ErrorType.PC;
                        mErrorModel.errorMsg = errorMsg;
                        mErrorModel.pcErrorCode = result_code;

                        // "1008" asks the page for result mode "3"; any other code uses mode "2".
                        if ("1008"
                                .equals(result_code)) {
                            mMainPage.handleResult(resultState,
                                    "3", errorMsg);
                        } else {
                            // 显示错误信息
                            mMainPage.handleResult(resultState,
                                    "2", errorMsg);
                        }
                    }
                });

    }

    /**
     * 延迟触发确认密码下的键盘
     */
    private void autoShowKeyBoard(int time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.triggerPwdClick();
            }
        }, time);
    }

    /**
     * 延迟滚动到顶部
     */
    private void autoScrollToTop(int time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.scrollToNextButton();
            }
        }, time);
    }

    @Override
    public void handleExit() {
        PayNavigator.launchErrorState(mContainer, mErrorModel, mModel.isReset(),
                mModel.getCaller());
        QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
    }

    /**
     * Unlike handleExit, this only closes this screen, returning to the password entry step
     * without reporting anything.
     */
    @Override
    public void goBack() {
        mContainer.finish();
    }

    private void handleSetSucc() {
    	// Loads the success icon by numeric resource id through ResourceLoader.
    	Drawable drawable = ResourceLoader.getInstance(mContainer).getDrawable(1073741836);
        toastDialog = new AutoDismissDialog.ToastBuilder(mContainer)
                .setMessage(
                        TextResources
                                .getText(TextResources.StringKey.set_mobile_pwd_succ_toast))
                .setIcon(drawable).setDuration(10000L).create();
        toastDialog.show();
        handler.postDelayed(dismissRunable, 3000);
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootLayout();
    }

}
