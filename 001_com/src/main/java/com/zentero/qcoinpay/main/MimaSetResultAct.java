/*
 * Shows the final result page of the mobile password setup flow. It reads the SetMPProcessModel
 * from the extras and scrolls the page to the top 200 ms after each resume or rotation. Back or
 * handleExit launches the success state through PayNavigator with the model's reset flag and
 * caller, then finishes from the model's start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaSetResultCallback;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.mimaconfirm.MimaSetResultPage;
import com.zentero.qcoinpay.utils.PayNavigator;

public class MimaSetResultAct implements ActView, MimaSetResultCallback {
    private QcoinActivity mContainer;

    private MimaSetResultPage mMainPage;
    private SetMPProcessModel mModel;

    public MimaSetResultAct(QcoinActivity ctx) {
        mContainer = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetResultPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootLayout());
        Bundle bundle = mContainer.getIntent().getExtras();

        // handleExit dereferences this model, so the extras must contain it.
        mModel = bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public void onResume() {
        autoScrollToTop(200);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFinish() {
        if (mMainPage != null && mMainPage.isProgressShowing()) {
            mMainPage.dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press always exits with a success result; this page has no progress or
        // overlay to close first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
        autoScrollToTop(200);
    }

    /**
     * 延迟滚动到顶部
     */
    private void autoScrollToTop(int time) {
        // A fresh handler is made per call, so these delayed scrolls are not cancelled when the
        // screen closes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.scrollToTop();
            }
        }, time);
    }

    @Override
    public void goBack() {
        handleExit();
    }

    @Override
    public void handleExit() {
        // Leaving this page by any route reports success, since the result was reached.
        PayNavigator.launchSetSuccess(mContainer, mModel.isReset(), mModel.getCaller());
        QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
    }

}
