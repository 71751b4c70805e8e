/*
 * Hosts a web pay page inside a QcoinActivity container and routes the user out of it when the
 * page ends. onCreate reads the title, URL, JavaScript callback class name and bridge name that
 * getIntent put into the intent, then loads them into a WapPayPage. A flag chooses whether the
 * page also gets the process model and this navigator. The back key first closes the progress
 * view, then walks back through web history, and finally leaves through handleExit. handleSetSucc
 * shows a toast and, 3 seconds later, moves on to the bind-success screen. onPause and onDestroy
 * cancel that pending step and close the toast.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.Logger;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.PayNavigator;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.customview.AutoDismissDialog;
import com.zentero.qcoinpay.payview.mimaconfirm.WapPayPage;
import com.zentero.qcoinpay.resource.ResourceLoader;

public class WapAct implements ActView, PayNavigator {

    private static final String TAG = "WapPayPage";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private static final String KEY_JS_OBJ = "jsobj";
    private static final String KEY_JS_OBJ_NAME = "jsobj_name";
    /**
     * Bound to the thread that constructs this object; it only ever carries dismissRunable, which
     * onPause and onDestroy remove.
     */
    private Handler handler = new Handler();
    private QcoinActivity mContainer;
    private AutoDismissDialog toastDialog;
    /**
     * mPassParam picks the page-loading variant in onCreate; mIfSetPassword picks the exit route
     * in handleExit.
     */
    private boolean mPassParam, mIfSetPassword;
    /**
     * Read from the intent in onCreate; dismissRunable and handleExit dereference it, so the
     * intent must supply it.
     */
    private SetMPProcessModel mModel;
    private ErrorModel mErrorModel;
    private WapPayPage wapPage;
    /**
     * Runs 3000 ms after handleSetSucc: it shows bind success for the model's caller, then
     * finishes the activities recorded under the model's start tag.
     */
    private Runnable dismissRunable = new Runnable() {
        public void run() {
            com.zentero.qcoinpay.utils.PayNavigator.showBindSuccess(mContainer, mModel.getCaller());
            QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
            handler.removeCallbacks(this);
        }
    };

    /**
     * Fills the caller's intent and returns that same intent. The callback class is stored by its
     * name (or null), so the page can look it up again later.
     */
    public static Intent getIntent(Intent it, String title, String url, Class<? extends WapAct.JavaScriptCallback> jsObj, String jsObjName) {
        it.putExtra(KEY_TITLE, title);
        it.putExtra(KEY_URL, url);
        it.putExtra(KEY_JS_OBJ, jsObj == null ? null : jsObj.getName());
        it.putExtra(KEY_JS_OBJ_NAME, jsObjName);
        return it;
    }

    public WapAct(QcoinActivity container) {
        this.mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView below.
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent it = mContainer.getIntent();
        // The intent must carry extras, because param is used without a null check.
        Bundle param = it.getExtras();
        String title = param.getString(KEY_TITLE);
        String url = param.getString(KEY_URL);
        Logger.b("WapPayPage", "The URL is " + url);
        mPassParam = param.getBoolean("wap_pass_param", false);
        mIfSetPassword = param.getBoolean("if_set_password", false);
        mModel = param.getParcelable("set_mp_process_model");
        wapPage = new WapPayPage(mContainer, this);
        wapPage.setTitle(title);
        // The root layout is attached first and initLayout runs after it, so the page builds its
        // views inside the attached layout.
        mContainer.setContentView(wapPage.getRootLayout());
        wapPage.initLayout();
        if (mPassParam) {
            wapPage.loadUrlWithActBridge(url, param.getString(KEY_JS_OBJ), param.getString(KEY_JS_OBJ_NAME), mModel, this);
        } else {
            wapPage.loadUrlWithBridge(url, param.getString(KEY_JS_OBJ), param.getString(KEY_JS_OBJ_NAME));
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
    }

    @Override
    public void onFinish() {
        // The null check covers a finish that arrives before onCreate has built the page.
        if (wapPage != null && wapPage.isProgressShowing()) {
            wapPage.dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当webview不是处于第一页面时，返回上一个页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Only the first press of a back key counts, not auto-repeats. An open progress view
            // is closed first, and the key is consumed either way; other keys return false so the
            // container can handle them.
            if (wapPage.isProgressShowing()) {
                wapPage.dismissProgress();
            } else {
                goBack();
            }
            return true;
        }
        return false;
    }

    public void handleSetSucc() {
        Drawable icon = ResourceLoader.getInstance(mContainer).getDrawable(1073741836);
        // The toast is set to last 10 s, but dismissRunable is posted for 3 s, so the follow-up
        // navigation starts before that duration ends.
        toastDialog = new AutoDismissDialog.ToastBuilder(mContainer)
                .setMessage(TextResources.getText(TextResources.StringKey.bind_mobile_success)).setIcon(icon).setDuration(10000L)
                .create();
        toastDialog.show();
        handler.postDelayed(dismissRunable, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void goBack() {
        // goBackIfPossible reports whether a history step happened. When none is left, the error
        // model is filled with PC type, code "1400" and the user-exit text before leaving.
        if (wapPage.goBackIfPossible()) {
            Logger.d(TAG, "goBack succ");
        } else {
            Logger.d(TAG, "can't goBack");
            mErrorModel.errorType = BlankAct.ErrorType.PC;
            mErrorModel.pcErrorCode = Integer.toString(1400);
            mErrorModel.errorMsg = TextResources.getText(TextResources.StringKey.user_exit);
            handleExit();
        }
    }

    private void handleExit() {
        // With a password flow, the error state is launched with the model's reset flag; otherwise
        // the bind state is launched with 1600. Both paths then finish from the start tag.
        if (mIfSetPassword) {
            com.zentero.qcoinpay.utils.PayNavigator.launchErrorState(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        } else {
            com.zentero.qcoinpay.utils.PayNavigator.launchBindState(mContainer, mErrorModel, 1600, mModel.getCaller());
        }
        QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
    }

    /**
     * Base class for the callback classes whose names getIntent stores. Each instance keeps the
     * activity, a Handler bound to the constructing thread, and an optional parameter for
     * subclasses.
     */
    public static abstract class JavaScriptCallback implements NoProGuard {
        private Activity mActivity;
        private Handler mHandler;
        protected Object mParam;

        public JavaScriptCallback(Activity ac) {
            mActivity = ac;
            mHandler = new Handler();
        }

        public JavaScriptCallback(Activity ac, Object param) {
            mActivity = ac;
            mHandler = new Handler();
            mParam = param;
        }

        protected Activity getActivity() {
            return mActivity;
        }

        protected Handler getHandler() {
            return mHandler;
        }
    }
}
