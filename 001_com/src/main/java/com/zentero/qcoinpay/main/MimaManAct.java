/*
 * Runs the screen for managing the mobile payment password inside a QcoinActivity host, where a
 * MimaManPage calls back into the modify, forget and set actions. Each action checks the network
 * and registers SetResultReceiver for the action formed from the package name plus
 * "man_is_caller". It then hands off to QcoinUtil with "man_is_caller" as the caller tag. When a
 * result broadcast arrives, the receiver copies its error fields into the shared mErrorModel,
 * shows a toast for the state, may update PayConfig.hasMobilePwd, and unregisters itself. On exit,
 * handleExit builds an intent with a "man_state" code and the error model, passes it to
 * PayUtils.broadcastWithAction with mCaller, and finishes from the start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.Logger;
import com.zentero.framework.http.NetworkUtils;
import com.zentero.framework.http.RequestLifecycleManager;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.mimaconfirm.MimaManPage;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 手机密码管理(设置/修改)页面
 */
public class MimaManAct implements ActView, MimaManCallback {

    private static final String TAG = "MimaAct";

    /**
     * Host activity that supplies the window, the launch intent and receiver registration.
     */
    private QcoinActivity mContainer;

    private MimaManPage mMainPage;
    
    /**
     * Shared by the back key, goBack and the result receiver, and read by handleExit, so the last
     * writer decides what the caller is told.
     */
    private ErrorModel mErrorModel;
    
    /**
     * Read from the host in onCreate and used only by handleExit to finish the activities.
     */
    private int mStartTag;

    /**
     * Created lazily in registResultReceiver and set back to null after a successful unregister,
     * so null means no receiver is registered.
     */
    private SetResultReceiver mSetReceiver;
    /**
     * Taken from the "man_caller" extra and null when the launch intent lacks it.
     */
    private String mCaller;

    public MimaManAct(QcoinActivity ctx) {
        mContainer = ctx;
        
        mErrorModel = new ErrorModel();
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaManPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootLayout());

        mStartTag = mContainer.getTagStartMode();
        mCaller = mContainer.getIntent().getStringExtra("man_caller");
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onDestroy() {
        // A flow may have been started without a result ever arriving, so the receiver is released
        // here as well.
        unregistResultReceiver();
        
        if(mMainPage != null) {
            mMainPage.dismissDialog();
        }
    }

    @Override
    public void onFinish() {
        if(mMainPage != null) {
            mMainPage.dismissDialog();
        }
        
        if(mMainPage != null && mMainPage.isProgressShowing()) {
            mMainPage.dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press and ignores auto-repeat; the checks run in order:
        // progress, then overlay, then exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(mMainPage != null && mMainPage.isProgressShowing()) {
                mMainPage.dismissProgress();
                // Cancelling the load only records error 1300 (user cancelled) and stays on the
                // page, so a later exit reports that cancel unless something overwrites the model
                // first.
                RequestLifecycleManager.release(mContainer);

                mErrorModel.errorType = BlankAct.ErrorType.PC;
                mErrorModel.pcErrorCode = Integer.toString(1300);
                mErrorModel.errorMsg = TextResources.getText(TextResources.StringKey.user_cancel_loading);
                
            } else if(mMainPage != null && mMainPage.isOverlayShown()){
                mMainPage.hideOverlay();
            } else {
                goBack();
            }
            // Every first back press is consumed, whichever branch ran.
            return true;
        }
        return false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }
    
    /**
     * @param resetPwd 是否是重置密码
     */
    private void setMobilePwd(boolean resetPwd) {
        // The "man_is_caller" tag matches the suffix of the action that registResultReceiver
        // listens for, which is how the result finds its way back here.
        QcoinUtil.setMobilePwd(mContainer, PayConfig.qid,
                PayConfig.qcookie, PayConfig.tcookie,
                resetPwd, "man_is_caller", "");
    }

    @Override
    public void modifyMobilePwd() {
        Logger.d(TAG, "enter modifyMobilePwd");
        
        // When offline, it shows a toast and returns before registering, so no receiver is left
        // waiting for a flow that never started.
        if(!NetworkUtils.isNetworkConnected(mContainer)){
            ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.error_net_work));
            return ;
        }
        
        // The receiver is registered before launching the flow so the result broadcast cannot
        // arrive unheard.
        registResultReceiver();
        QcoinUtil.gotoMobilePwdConfirm(mContainer, PayConfig.qid,
                PayConfig.qcookie, PayConfig.tcookie, "man_is_caller");
    }

    @Override
    public void forgetMobilePwd() {
        Logger.d(TAG, "enter forgetMobilePwd");

        if(!NetworkUtils.isNetworkConnected(mContainer)){
            ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.error_net_work));
            return ;
        }
        
        registResultReceiver();
        // true marks a reset (forgotten password), as opposed to a first-time set.
        setMobilePwd(true);
    }

    @Override
    public void gotoSetMobilePwd() {
        Logger.d(TAG, "enter gotoSetMobilePwd");

        if(!NetworkUtils.isNetworkConnected(mContainer)){
            ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.error_net_work));
            return ;
        }
        
        registResultReceiver();
        setMobilePwd(false);
    }
    
    private void registResultReceiver() {
        try {
            // The action joins the package name and the tag without a separator, e.g.
            // "com.example.app" becomes "com.example.appman_is_caller".
            IntentFilter filterFinish = new IntentFilter(mContainer.getPackageName()+"man_is_caller");
            if(mSetReceiver == null) {
                mSetReceiver = new SetResultReceiver();
            }
            // From API 33, dynamic receivers must declare whether they are exported;
            // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContainer.registerReceiver(mSetReceiver, filterFinish, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContainer.registerReceiver(mSetReceiver, filterFinish);
            }
            Logger.d(TAG, "registResultReceiver succ.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void unregistResultReceiver() {
        Logger.d(TAG, "enter unregistResultReceiver");
        if(mSetReceiver != null) {
            try {
                mContainer.unregisterReceiver(mSetReceiver);
                // The field is cleared only after a successful unregister, so if unregister
                // throws, the field keeps the receiver.
                mSetReceiver = null;
                Logger.d(TAG, "unregistResultReceiver succ.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void goBack() {
        mErrorModel.errorType = BlankAct.ErrorType.PC;
        // 1400 marks a plain user exit, paired with the user_exit text.
        mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = TextResources.getText(TextResources.StringKey.user_exit);
        handleExit();        
    }

    @Override
    public void handleExit() {
        Logger.d(TAG, "handleExitSDK hasMP : " + PayConfig.hasMobilePwd);
        Intent intent = new Intent();
        // "Y" maps to 700 and "N" to 800; anything else, including null, maps to 900.
        if("Y".equals(PayConfig.hasMobilePwd)) {
            intent.putExtra("man_state", 700);
        } else if("N".equals(PayConfig.hasMobilePwd)) {
            intent.putExtra("man_state", 800);
        } else {
            intent.putExtra("man_state", 900);
        }
        PayUtils.combineErrorIntent(intent, mErrorModel);
        PayUtils.broadcastWithAction(mContainer, intent, mCaller);
        // Closes this screen and the activities tied to the start tag read in onCreate.
        QcoinActivity.finishFromStartTag(mStartTag);
    }

    private class SetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 when "set_state" is missing, which falls into the unknown
            // branch below.
            int setState = bundle.getInt("set_state");
            
            // All three fields are overwritten on every broadcast and become null when the sender
            // leaves them out.
            mErrorModel.pcErrorCode = bundle.getString("pc_error_code");
            mErrorModel.ucErrorCode = bundle.getString("uc_error_code");
            mErrorModel.errorMsg = bundle.getString("error_msg");
            

            Logger.e(TAG, "SetResultReceiver setState "+setState);
            Logger.e(TAG, "SetResultReceiver mPCErrorCode "+mErrorModel.pcErrorCode);
            Logger.e(TAG, "SetResultReceiver mUCErrorCode "+mErrorModel.ucErrorCode);
            Logger.e(TAG, "SetResultReceiver mErrorMsg "+mErrorModel.errorMsg);

            // A PC code takes precedence over a UC code; when both are empty, errorType keeps its
            // previous value.
            if(!TextUtils.isEmpty(mErrorModel.pcErrorCode)) {
                mErrorModel.errorType = BlankAct.ErrorType.PC;
            } else if(!TextUtils.isEmpty(mErrorModel.ucErrorCode)) {
                mErrorModel.errorType = BlankAct.ErrorType.UC;
            }
            
            // Code "1008" ends the whole flow at once and returns before unregistering, which
            // leaves the release to onDestroy.
            if("1008".equals(mErrorModel.pcErrorCode)) {
                handleExit();
                return;
            } else {
                // On a first-time set success, the page keyboard is also reset; both success
                // states record that a password now exists, which makes a later exit report 700.
                if(setState == PayNavigator.SET_SUCCESS) {
                    ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.set_mobile_pwd_succ_toast));
                    Logger.d(TAG, "SET_PWD_SUCCESS.");
                    PayConfig.hasMobilePwd = "Y";
                    mMainPage.setResetKeyboard(true);
                } else if(setState == PayNavigator.RESET_SUCCESS) {
                    ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.reset_mobile_pwd_succ_toast));
                    Logger.d(TAG, "RESET_PWD_SUCCESS.");
                    PayConfig.hasMobilePwd = "Y";
                } else if(setState == PayNavigator.SET_FAILURE) {
                    ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.set_mobile_pwd_fail_toast));
                    Logger.d(TAG, "SET_PWD_FAIL.");
                } else if(setState == PayNavigator.RESET_FAILURE) {
                    ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.reset_mobile_pwd_fail_toast));
                    Logger.d(TAG, "RESET_PWD_FAIL.");
                } else if(setState == 1900) {
                    ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.error_net_work));
                    Logger.d(TAG, "ERROR_NET_WORK.");
                } else {
                    ToastUtil.showShortToast(mContainer, TextResources.getText(TextResources.StringKey.set_mobile_pwd_unknown_toast));
                    Logger.d(TAG, "未知情况.");
                }
            }
            // Unregistering after one result means each new action registers afresh.
            unregistResultReceiver();
        }
    }

}
