/*
 * Entry point for real-name registration, run inside a host activity. run() logs the function code
 * and then requires a non-empty access token and a live network connection; otherwise it shows a
 * toast and finishes without installing a control. When both are present, it applies orientation
 * and window features and installs the inner control by reflection. The control lays out the
 * registration form in a 320dp column inside a scroll view and passes back presses to the form
 * first. When destroyed, it sends a null callback unless the launch was internal.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

import java.lang.reflect.Method;

/**
 * 实名注册接口入口
 */
public class RealNameRegisterActivity implements PluginDispatcher.ActivityRunnable {

    private Activity activity;
    private Intent intent;
    private boolean landscape;
    /**
     * The extras are read here but first used for orientation. A null bundle only fails once both
     * early checks have passed.
     */
    private Bundle extras;

    private LinearLayout rootLayout;
    private RealNameRegisterMainLayout mainLayout;

    @Override
    public void run(ActivityControl ctrl, Intent intent) {
        // The function code defaults to -1 when absent. The same value is logged again in
        // onDestroyControl to mark the end.
        TraceLogger.debug("TRACE_ACCOUNT", "实名注册接口开始>>>FUNCTION_CODE=" +
                intent.getIntExtra("function_code", -1));
        activity = (Activity) ctrl;
        this.intent = intent;
        extras = this.intent.getExtras();

        // The token check comes before the network check, so a logged-out user sees the login
        // toast even when offline.
        if (TextUtils.isEmpty(UserSession.getAccessToken())) {
            ToastUtil.showWithGravity(activity, "请登录后使用此功能", 0, Gravity.BOTTOM);
            activity.finish();
            return;
        }
        // 无网络
        if (!ConnectionTools.isNetworkConnected(activity)) {
            ToastUtil.showWithGravity(activity, StringResolver.resolve(
                    StringResolver.StringKey.network_not_connected), 0, Gravity.BOTTOM);
            activity.finish();
            return;
        }

        landscape = extras.getBoolean("screen_orientation", true);
        RequestParams.setScreenOrientation(landscape, activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window features are requested before the control's setContentView runs, as Android
        // requires.
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // set control
        try {
            // getDeclaredMethod finds setActivityControl only if the host's own class declares it,
            // not if it is inherited. Any failure here is only logged, and the activity then has
            // no control.
            Method method = activity.getClass().getDeclaredMethod(
                    "setActivityControl", ActivityControl.class);
            method.invoke(activity, new RealNameRegisterControl(ctrl));
        } catch (Exception e) {
            Logger.info("RealNameRegister", "set control in run error!", e);
        }
    }

    private class RealNameRegisterControl extends BaseActivityControl {

        public RealNameRegisterControl(ActivityControl ctrl) {
            super(ctrl);
        }

        @Override
        public void onBackPressedControl() {
            // handleBack returning true means the form consumed the press, for example by moving
            // back a step. Only otherwise does the default back behaviour run.
            if (mainLayout.handleBack()) {
            } else {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            rootLayout = new LinearLayout(activity);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Centre gravity keeps the fixed-width column in the middle of the screen in either
            // orientation.
            rootLayout.setGravity(Gravity.CENTER);

            activity.setContentView(rootLayout);

            // 主体宽度
            LinearLayout.LayoutParams llayoutp = new LinearLayout.LayoutParams(
                    DisplayUtil.dipToPx(activity, 320f), LinearLayout.LayoutParams.WRAP_CONTENT);

            // 内容层
            mainLayout = new RealNameRegisterMainLayout(activity, intent);
            // The form is fixed at 320dp wide and wraps its height. The scroll view lets it scroll
            // when the keyboard resizes the window.
            mainLayout.setLayoutParams(llayoutp);
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                    ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT));
            scrollView.addView(mainLayout);
            rootLayout.addView(scrollView);

            // 软键盘默认隐藏，弹出时调整布局大小
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // A missing extra counts as an external launch, so the callback fires by default.
            boolean isInternalInvoke = intent.getBooleanExtra("is_internal_invoke", false);
            // 如果不是自己内部调用自己，则需要回调
            if (!isInternalInvoke) {
                ActivityControlHost controlHost = (ActivityControlHost) activity;
                // The caller gets a null result here whether or not registration succeeded.
                // finish() is still called because this runs from the control's destroy hook.
                controlHost.execCallback(null);
                activity.finish();
            }
            TraceLogger.debug("TRACE_ACCOUNT", "实名注册接口结束<<<FUNCTION_CODE=" +
                    intent.getIntExtra("function_code", -1));
        }

        @Override
        public void onPauseControl() {
            // These overrides only delegate to the base class and add no behaviour.
            super.onPauseControl();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                                            Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
        }
    }
}
