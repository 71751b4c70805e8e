/*
 * Runs a plugin activity's account login screen as a state machine over view panels that are built
 * on first use. run() first decides whether to hand the intent to the alternative login manager or
 * to an offline login runner. Otherwise it stores the intent, creates the LoginLogic controller
 * and installs ActivityControl, whose onCreateControl builds the layout and binds the account
 * service. switchState shows the panel for an integer state, hides the other panels and records
 * currentState. Back presses, resumes and the guardianship button read that state. Panels,
 * activity results and the shaded common dialog all feed back into the same state switch.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.account.aidl.AccountCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginActivity;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils2;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStatus;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogContract;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.login.plugin.sms.ControllerCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Acts as its own LoginStateListener and DialogCallback, so both the controller and the panels
 * call back into switchState on this one instance.
 */
public class LoginLayer implements PluginDispatcher.ActivityRunnable, LoginLogic.LoginStateListener, DialogCallback {

    /**
     * The plugin cast to an Activity; every view here is built with it, so it stays null when run
     * returns early through the alternative or offline path.
     */
    private Activity activity;

    /**
     * The launching intent, handed to each panel; function_code, ui_bg_invalid and the background
     * path are read from it after run.
     */
    private Intent intent;

    /**
     * Created in run and exposed through getController; it holds the account service binding and
     * the login lock used by the guardianship button and back press.
     */
    private LoginLogic controller;

    private String requestTag;

    /**
     * Read from the screen_orientation extra, defaulting to true; it also drives
     * controller.setManualLogin and the bottom margin of the guardianship bar.
     */
    private boolean isLandscape;

    /**
     * Full-screen content view. The guardianship bar, centered content box, both progress views,
     * the guardianship WebView and the common dialog are added straight to it, and later children
     * draw above earlier ones.
     */
    private ResizeRelativeLayout rootLayout;

    /**
     * Centered container that receives most panels, some wrapped in a ScrollView; they stay
     * attached together and visibility alone decides which one shows.
     */
    private LinearLayout contentLayout;

    private LoginInputDialog loginInputDialog;

    private RandomAccountInputDialog randomAccountInputDialog;

    private AutoLoginProgress autoLoginProgress;

    private FindPasswordDialog findPasswordDialog;

    private SetPasswordDialog setPasswordDialog;

    private UseOtherPhoneNumRegDialog useOtherPhoneNumRegDialog;

    private RegWaitSmsCodeDialog regWaitSmsCodeDialog;

    private FindPasswordInputDlg findPasswordInputDialog;

    private ResetPwdWithoutSmsCode resetPwdDialog;

    private OneKeyLoginDlg oneKeyLoginDialog;

    /**
     * One progress view shared by every input panel that receives it; hideDialog hides it on each
     * call, so every full state switch also clears it.
     */
    private ManualLoginProgress manualLoginProgress;

    /**
     * Shaded common dialog, built on the first showCommonDialog and reused afterwards.
     */
    private WhiteDialogViewWithShade whiteDialogView = null;

    private Button guardianshipButton;

    private LinearLayout guardianshipLayout;

    private DrawableLoader themeManager;

    /**
     * Non-null while the guardianship page is on screen; the back press handler removes and
     * destroys it, then sets it back to null.
     */
    private WebView webView;

    /**
     * Last state recorded by switchState, starting at 0; the state 2 sub-state calls with
     * userListState 1 or 2 leave it unchanged.
     */
    private int currentState = 0;

    /**
     * The panel that pauseDialog and hideCurrentDialog act on; each showing case of switchState
     * sets it and state 0 clears it.
     */
    private DialogContract currentDialog = null;

    /**
     * Set in run and used only to log elapsed COST values during creation and service binding.
     */
    private long startTime;

    /**
     * Entry point from the plugin dispatcher. Only the final path stores state in fields; the
     * early returns to the alternative manager or offline login leave activity, controller and the
     * layout unset, and they install no ActivityControl from this class.
     */
    @Override
    public void run(PluginActivity plugin, Intent intent) {
        Logger.debug("LoginLayer", "run() called");

        LoginStatus.setLoginStarted(true);

        boolean useZalreLor = ZalreLorLoginManager.getInstance().isEnabled();

        Logger.debug("LoginLayer", "zalrelor login enable: ", useZalreLor);

        if (useZalreLor) {

            // A launch that does not come from the login UI itself makes the manager run
            // chooseFuncCodes for this context before the function_code extra is read below.
            String callFrom = intent.getStringExtra("call_from");
            if (!"login_ui".equals(callFrom)) {
                ZalreLorLoginManager.getInstance().chooseFuncCodes((Context) plugin);
            }
            int code = intent.getIntExtra("function_code", 0);

            Logger.debug("LoginLayer", " func code: ", code);

            // A function code equal to the manager's own code falls through to this class's UI.
            // Any other code goes to the alternative login, except code 258, which also stays here
            // when the cache reports the last login as the kind isLastLogin360Account checks.
            if (code != ZalreLorLoginManager.getInstance().getQihooFuncCode()) {
                boolean startZalreLor = true;

                if (258 == code) {
                    if (LocalCache.isLastLogin360Account((Context) plugin, false)) {
                        startZalreLor = false;
                    }
                }

                if (startZalreLor) {
                    Logger.debug("LoginLayer", "use ZalreLorLogin");
                    ZalreLorLoginManager.getInstance().setupLoginControl(plugin, intent);
                    return;
                }
            }
        }

        // The extra is set before the intent is stored or handed to the offline runner, so both
        // paths see the token response type.
        intent.putExtra("response_type", "token");

        // The flag is stored globally before the check below and defaults to false, so without the
        // extra a missing network never diverts to offline login.
        LoginStatus.setSupportOffline(intent.getBooleanExtra("support_offline", false));

        // 支持离线且网络不可用时走离线登录
        if (LoginStatus.isSupportOffline() && !RequestParams.isNetworkAvailable((Activity) plugin)) {
            OfflineLoginLayer runner = new OfflineLoginLayer();
            runner.run(plugin, intent);
            return;
        }

        // Reaching this line means online login, so the shared offline flag is cleared.
        LoginStatus.setOfflineLogin(false);

        startTime = System.currentTimeMillis();
        this.intent = intent;
        this.requestTag = IntentExtras.getRequestTag(this.intent);
        this.activity = (Activity) plugin;
        this.themeManager = DrawableLoader.getInstance(this.activity);
        LoginManager.getInstance(this.activity).init();
        Logger.debug("LoginLayer", "");
        // The orientation defaults to landscape (true) when the extra is absent and is pushed to
        // RequestParams together with the activity.
        isLandscape = this.intent.getBooleanExtra("screen_orientation", true);
        RequestParams.setScreenOrientation(isLandscape, this.activity);

        // The window feature must be requested before any content view is set; setContentView only
        // happens later, in createMainLayout via onCreateControl, which keeps that order.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Logger.debug("LoginLayer", "");

        // Auto login is switched off for this controller. Registering this class as listener lets
        // onStateChanged reset the UI to state 0.
        this.controller = new LoginLogic(this.activity, this.intent);
        this.controller.setManualLogin(isLandscape);
        this.controller.setAutoLoginEnabled(false);

        this.controller.setLoginStateListener(this);

        Logger.debug("LoginLayer", "");

        // Installing ActivityControl routes lifecycle, back press and activity results to the
        // inner class; if the activity is not an ActivityControlHost the cast fails and is only
        // logged, and run still returns normally.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new ActivityControl((PluginActivity) this.activity));
        }
        catch (Exception e) {
            Logger.error("LoginLayer", "set control in run error!", e);
        }

        Logger.debug("LoginLayer", "");

        // Called with the not-connected message and the request tag; its boolean result is not
        // used here, so run finishes even without a network.
        RequestParams.checkNetwork(this.activity, StringRes.getString(StringRes.StringKey.network_not_connected),
                this.requestTag);

        Logger.debug("LoginLayer", "");
    }

    /**
     * Binds the account service and picks the first panel inside the bind callback. It must run
     * after setupLayout, because switchState in that callback needs rootLayout and contentLayout.
     * It is called from onCreateControl, and again from onResumeControl in state 1.
     */
    private void tryToConnectAccountService() {
        controller.bindAuthService(new ControllerCallback() {

            @Override
            public void onServiceBound(boolean connected) {
                // A register launch goes straight to the registration panel (state 7) with dlgtype
                // 360register and skips the user list; a back press in state 7 then leads to state
                // 2.
                if (ProtocolConfigs.FUNC_CODE_REGISTER == intent.getIntExtra("function_code", 0)) {
                    // 注册：打开注册窗口（返回键回到登录窗口）
                    controller.initAccountManager(null);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("dlgtype", "360register");
                    switchState(7, params);
                    return;
                }
                // Bound or not, the login panel is built and fed names: sub-state 1 reads local
                // names through onUserListReady(null), sub-state 2 loads remote names. Neither
                // sub-state shows the panel or changes currentState by itself.
                if (null == controller.getAuthService()) {
                    /*
                     * 无法绑定助手服务，切换到SDK登录注册
                     */
                    Logger.debug("LoginLayer", "\u65e0\u6cd5\u7ed1\u5b9a\u52a9\u624b\u670d\u52a1\uff0c\u5c06\u4f7f\u7528SDK\u767b\u5f55\u6ce8\u518c\u3002");
                    switchState(2, 1, null);

                } else {
                    /*
                     * 绑定助手服务成功，加载远端用户名
                     */
                    switchState(2, 2, null);
                }
            }

            @Override
            public void onServiceUnbound() {
                // On unbind only the account callback is cleared; the panels and currentState are
                // left as they are.
                controller.setAccountCallback((AccountCallback) null);
            }
        });

        Logger.debug("LoginLayer", "end tryToConnectAccountService COST=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Called from onDestroyControl to release the binding made in tryToConnectAccountService.
     */
    private void destroyLogin() {
        controller.unbindAuthService();
    }

    /**
     * Order matters here. The main layout must exist before the shared progress is added to
     * rootLayout, and that progress must exist before any panel is built, because panels receive
     * its reference. State 0 then hides everything, including the guardianship button, which
     * starts visible.
     */
    private void setupLayout() {
        createMainLayout();
        ensureManualLoginProgress();

        // The keyboard starts hidden and the window resizes around it; the same mode is applied
        // again after activity results switch back to state 2.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        switchState(0, null);
    }

    /**
     * UI层次：<br>
     * 主界面容器rootLayout<br>
     * 监护人提示栏: guardianshipLayout<br>
     * 居中的内容面板: contentLayout<br>
     */
    private void createMainLayout() {
        rootLayout = new ResizeRelativeLayout(activity);
        rootLayout.setId(LayoutId.MAIN_LAYOUT_ID.ordinal());
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The bar is added before contentLayout, so the content box draws above it where they
        // overlap; states 2 and 4 call bringToFront to lift it back on top.
        createGuardianshipTip();

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // contentLayout wraps its content and is centered, so the size of the visible panel
        // decides the box.
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(contentLayoutParams);
        rootLayout.addView(contentLayout);

        activity.setContentView(rootLayout);
    }

    /**
     * Builds the login panel once; later calls return at once. It needs rootLayout and
     * manualLoginProgress, so it must not run before setupLayout. The ScrollView lets the panel
     * scroll when the keyboard shrinks the window.
     */
    private void ensureLoginInputDialog() {
        if (loginInputDialog != null) {
            return;
        }

        loginInputDialog = new LoginInputDialog(activity, requestTag, intent, this);
        loginInputDialog.setMainLayoutParent(rootLayout);
        loginInputDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(loginInputDialog);
        // Each ACTION_MOVE over the scroll view tells the panel it scrolled; returning false
        // leaves the event to the ScrollView, so scrolling still works.
        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    loginInputDialog.onScrolled();
                }
                return false;
            }
        });
        contentLayout.addView(sv);
    }

    /**
     * Built hidden and added to rootLayout rather than contentLayout, so its placement does not
     * follow the centered box.
     */
    private void ensureManualLoginProgress() {
        if (manualLoginProgress != null) {
            return;
        }
        manualLoginProgress = new ManualLoginProgress(activity, requestTag);
        manualLoginProgress.hide();
        rootLayout.addView(manualLoginProgress);
    }

    /**
     * Built once and added to rootLayout; unlike the input panels it does not receive
     * manualLoginProgress.
     */
    private void ensureAutoLoginProgress() {
        if (autoLoginProgress != null) {
            return;
        }
        autoLoginProgress = new AutoLoginProgress(activity, intent, requestTag, this);
        rootLayout.addView(autoLoginProgress);
    }

    /**
     * Added straight to the centered box, with no ScrollView and no shared progress.
     */
    private void ensureFindPasswordDialog() {
        if (findPasswordDialog != null) {
            return;
        }
        findPasswordDialog = new FindPasswordDialog(activity, requestTag, intent, this);
        contentLayout.addView(findPasswordDialog);
    }

    /**
     * Built once, given the shared progress and wrapped in a ScrollView, like the login panel.
     */
    private void ensureSetPasswordDialog() {
        if (setPasswordDialog != null) {
            return;
        }
        setPasswordDialog = new SetPasswordDialog(activity, requestTag, intent, this);
        setPasswordDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(setPasswordDialog);
        contentLayout.addView(sv);
    }

    /**
     * Same pattern as the set-password panel; state 7 shows this panel, both on a register launch
     * and when backing out of state 8.
     */
    private void ensureRegDialog() {
        if (useOtherPhoneNumRegDialog != null) {
            return;
        }
        useOtherPhoneNumRegDialog = new UseOtherPhoneNumRegDialog(activity, requestTag, intent, this);
        useOtherPhoneNumRegDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(useOtherPhoneNumRegDialog);

        contentLayout.addView(sv);
    }

    /**
     * Gets the shared progress but no ScrollView.
     */
    private void ensureRegWaitSmsDialog() {
        if (regWaitSmsCodeDialog != null) {
            return;
        }
        regWaitSmsCodeDialog = new RegWaitSmsCodeDialog(activity, requestTag, intent, this);
        regWaitSmsCodeDialog.setManualLoginProgress(manualLoginProgress);

        contentLayout.addView(regWaitSmsCodeDialog);
    }

    /**
     * Scroll-wrapped with the shared progress; state 9 shows it, and back returns to state 2.
     */
    private void ensureFindPasswordInputDialog() {
        if (findPasswordInputDialog != null) {
            return;
        }
        findPasswordInputDialog = new FindPasswordInputDlg(activity, requestTag, intent, this);
        findPasswordInputDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(findPasswordInputDialog);

        contentLayout.addView(sv);
    }

    /**
     * Scroll-wrapped with the shared progress; state 11 shows it.
     */
    private void ensureResetPwdDialog() {
        if (resetPwdDialog != null) {
            return;
        }
        resetPwdDialog = new ResetPwdWithoutSmsCode(activity, requestTag, intent, this);
        resetPwdDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(resetPwdDialog);

        contentLayout.addView(sv);
    }

    /**
     * Gets the shared progress and no ScrollView; state 12 shows it with null params.
     */
    private void ensureOneKeyLoginDialog() {
        if (oneKeyLoginDialog != null) {
            return;
        }
        oneKeyLoginDialog = new OneKeyLoginDlg(activity, requestTag, intent, this);
        oneKeyLoginDialog.setManualLoginProgress(manualLoginProgress);
        contentLayout.addView(oneKeyLoginDialog);
    }

    /**
     * Unlike the other panels it is built without the request tag; it holds a bitmap that
     * onDestroyControl releases.
     */
    private void ensureRandomAccountDialog() {
        if (randomAccountInputDialog != null) {
            return;
        }
        randomAccountInputDialog = new RandomAccountInputDialog(activity, intent, this);
        randomAccountInputDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(randomAccountInputDialog);

        contentLayout.addView(sv);
    }

    /**
     * 监护人提示及入口
     */
    private void createGuardianshipTip() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the bar is full width, as tall as its
        // button, and pinned to the bottom of rootLayout.
        guardianshipLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.BELOW, LayoutId.MAIN_LAYOUT_ID.ordinal());
        guardianshipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Portrait keeps a 7 dp gap above the bottom edge; landscape sits flush with it.
        if (isLandscape) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.setMargins(0, 0, 0, RequestParams.dipToPx(activity, 7.0f));
        }
        guardianshipLayout.setLayoutParams(lp);
        guardianshipButton = new Button(activity);
        guardianshipButton.setText(StringRes
                .getString(StringRes.StringKey.login_parent_guardianship_tip));
        guardianshipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                TextSizes.TIP);
        // Gives the button 10 dp of padding left and right and 5 dp top and bottom.
        int padding = RequestParams.dipToPx(activity, 5.0f);
        int padding2 = RequestParams.dipToPx(activity, 10.0f);
        guardianshipButton.setPadding(padding2, padding, padding2, padding);
        guardianshipButton.setTextColor(0xFFB2AE8D);
        guardianshipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In state 4 a click does nothing while the controller is not login-ready. The
                // lock taken here is released by the back press handler when it closes the page.
                if (getCurrentState() == 4) {
                    // 自动登录过程中需先取得登录锁
                    if (controller.isLoginReady()) {
                        controller.acquireLoginLock();
                        showWebView();
                    }
                } else {
                    // The button is visible only after a full switch to state 2 or to state 4, and
                    // both create loginInputDialog, so it exists here; the page stays closed while
                    // that panel shows its login progress.
                    if (!loginInputDialog.isLoginProgressShowing()) {
                        showWebView();
                    }
                }
            }
        });

        themeManager.loadViewBackgroundState(guardianshipButton,
                -1073741799,
                -1073741798,
                -1073741798);

        guardianshipLayout.addView(guardianshipButton);
        rootLayout.addView(guardianshipLayout);
    }

    @SuppressLint("NewApi")
    private void showWebView() {
        // When the check fails no page is created and webView stays null, so back press falls
        // through to the dialog and state handling.
        if (!RequestParams.checkNetwork(this.activity, StringRes.getString(StringRes.StringKey.network_not_connected),
                requestTag)) {
            Logger.debug("LoginLayer", "net work inavailable return");
            return;
        }

        webView = new WebView(this.activity);
        webView.getSettings().setPluginsEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);

        // removeJavascriptInterface exists only from API 11, hence the version check and the
        // NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Returning true consumes long presses, so the page shows no default long-press action.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebViewUtil.loadUrl(webView, "");

        // Added last to rootLayout with fill-parent size, so it draws above the panels and the
        // guardianship bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        rootLayout.addView(webView, lp);
    }

    /**
     * 切换到指定状态，不带子状态
     */
    @Override
    public void switchState(int newState, Map<String, Object> params) {
        // A sub-state of -1 makes state 2 do a full switch that shows the login panel; other
        // states ignore the sub-state.
        switchState(newState, -1, params);
    }

    /**
     * 状态机切换：切换登录插件界面各个窗口状态，用户列表状态的子状态通过userListState切换
     * 
     * @param state 目标状态
     * @param userListState 用户列表状态下的子状态，2为加载远端名字，1为读本地名字
     * @param params 传给目标窗口的参数
     */
    public void switchState(int state, int userListState, Map<String, Object> params) {
        // Only the state 2 sub-states clear this flag; they refresh the name list without changing
        // the visible panel. Every other number is recorded at the end, including numbers with no
        // case such as 1, which change nothing on screen. Example: switchState(2, 2, null) loads
        // remote names and keeps currentState, while switchState(2, -1, null) shows the panel and
        // records 2.
        boolean isSwitchState = true;

        switch (state) {
            case 0:
                // hideDialog skips null panels, so state 0 also works before any panel has been
                // built.
                currentDialog = null;
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;

            case 2:
                // The panel is built first because both sub-states call into it.
                ensureLoginInputDialog();

                // 根据参数判断是加载远端名字还是重新读本地名字
                if (userListState == 2) {
                    loginInputDialog.loadRemoteNames();
                    isSwitchState = false;
                } else if (userListState == 1) {
                    loginInputDialog.onUserListReady((LinkedList) null);
                    isSwitchState = false;
                } else {
                    // 隐藏其他窗口
                    hideDialog(findPasswordDialog);
                    hideDialog(autoLoginProgress);
                    hideDialog(setPasswordDialog);
                    hideDialog(useOtherPhoneNumRegDialog);
                    hideDialog(regWaitSmsCodeDialog);
                    hideDialog(findPasswordInputDialog);
                    hideDialog(resetPwdDialog);
                    hideDialog(oneKeyLoginDialog);
                    hideDialog(randomAccountInputDialog);

                    currentDialog = loginInputDialog;
                    loginInputDialog.showWithParams(params);
                    guardianshipButton.setVisibility(View.VISIBLE);
                    guardianshipLayout.bringToFront();
                }
                break;

            case 3:
                // As in most cases, the target is shown first and then every other panel is
                // hidden; each hide list leaves out only the target.
                ensureFindPasswordDialog();

                currentDialog = findPasswordDialog;
                findPasswordDialog.showAdjusted();

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 4:
                // The login panel is built too, because its username fills the progress when
                // params is null and the guardianship click reads it in this state.
                ensureAutoLoginProgress();
                ensureLoginInputDialog();

                // 未带参数时使用输入框中的用户名
                if (null == params) {
                    // A map supplied by the caller is passed on as is; only a null map gets
                    // login_progress_username from the input box.
                    params = new HashMap<String, Object>();
                    String userName = loginInputDialog.getUserName();
                    params.put("login_progress_username", userName);
                }

                currentDialog = autoLoginProgress;
                autoLoginProgress.showProgress(params);

                hideDialog(loginInputDialog);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                // The guardianship button stays reachable during auto login; its click takes the
                // login lock before opening the page.
                guardianshipButton.setVisibility(View.VISIBLE);
                guardianshipLayout.bringToFront();
                break;

            case 5:
                ensureSetPasswordDialog();

                currentDialog = setPasswordDialog;
                setPasswordDialog.show(params);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;

            // Entered on a register launch and from state 8's back press, which adds
            // from_back_press = true to params.
            case 7:
                ensureRegDialog();

                currentDialog = useOtherPhoneNumRegDialog;
                useOtherPhoneNumRegDialog.showDialog(params);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;

            // Back press here returns to state 7 rather than to the user list.
            case 8:
                ensureRegWaitSmsDialog();

                currentDialog = regWaitSmsCodeDialog;
                regWaitSmsCodeDialog.show(params);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 9:
                ensureFindPasswordInputDialog();

                currentDialog = findPasswordInputDialog;
                findPasswordInputDialog.show(params);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 11:
                ensureResetPwdDialog();

                currentDialog = resetPwdDialog;
                resetPwdDialog.show(params);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 12:
                ensureOneKeyLoginDialog();

                currentDialog = oneKeyLoginDialog;
                // Any params given for state 12 are ignored; the panel is shown with null.
                oneKeyLoginDialog.show(null);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountInputDialog);

                guardianshipButton.setVisibility(View.GONE);

                break;
            case 15:
                ensureRandomAccountDialog();

                currentDialog = randomAccountInputDialog;
                // Shown and focused with null params; back press returns to state 2 unless this
                // panel's progress is showing.
                randomAccountInputDialog.showAndFocus(null);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
        }

        // Recorded after the panel work, so during a switch the panels still see the previous
        // state through getCurrentState.
        if (isSwitchState) {
            currentState = state;
        }
    }

    /**
     * Returns the last recorded state; the back press, resume and guardianship click handlers here
     * decide by it.
     */
    @Override
    public int getCurrentState() {
        return currentState;
    }

    /**
     * Exposes the controller created in run; it is null when run returned through the alternative
     * or offline path.
     */
    @Override
    public LoginLogic getController() {
        return controller;
    }

    /**
     * Lifecycle hooks for the host activity, installed by run. They read the outer fields, so run
     * must have set intent, controller and startTime first.
     */
    private class ActivityControl extends BaseActivityControl {

        /**
         * True from onCreateControl until the first onResumeControl, so that first resume does not
         * bind the service a second time.
         */
        private boolean firstResume;

        public ActivityControl(PluginActivity plugin) {
            super(plugin);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            long now = System.currentTimeMillis();
            Logger.debug("LoginLayer", "onCreateControl COST=" + (now - startTime));

            // Background loading runs unless ui_bg_invalid is true; the path comes from the
            // ui_background_pictrue extra as spelled.
            boolean useDefaultBgImage = !intent.getBooleanExtra("ui_bg_invalid", false);
            if (useDefaultBgImage) {
                String path = intent.getStringExtra("ui_background_pictrue");
                BitmapUtils2.loadBackground(path);
            }

            // The layout is built before binding because the bind callback switches to states that
            // need the views.
            setupLayout();

            tryToConnectAccountService();

            this.firstResume = true;
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();

            Logger.debug("LoginLayer", "onResumeControl");

            // 非首次恢复且处于状态1时重新连接账号服务
            if (getCurrentState() == 1 && !this.firstResume) {
                tryToConnectAccountService();
            }
            if (this.firstResume) {
                this.firstResume = false;
            }
        }

        @Override
        public void onPauseControl() {
            Logger.debug("LoginLayer", "onPauseControl");

            super.onPauseControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();

            Logger.debug("LoginLayer", "onDestroyControl");

            // The service is unbound first, then the random-account panel's bitmap is released if
            // that panel was ever built.
            destroyLogin();

            if (randomAccountInputDialog != null) {
                randomAccountInputDialog.releaseBitmap();
            }
        }

        @Override
        public void onBackPressedControl() {
            // Back press is resolved in this order: an open guardianship page, then a visible
            // common dialog, then the current state; default back handling runs only when none of
            // these consumes it.
            Logger.debug("LoginLayer", "mWebView is " + webView);
            if (webView != null) { // 监护人WebView
                rootLayout.removeView(webView);

                // The lock may have been taken by the guardianship click in state 4, so it is
                // released only when held.
                if (controller.isLoginLocked()) {
                    controller.releaseLoginLock();
                }

                // The view is detached before it is destroyed and the field is nulled, so the next
                // back press moves on to the dialog and state checks.
                webView.removeAllViews();
                webView.destroy();

                webView = null;
                return;
            } else if (whiteDialogView != null && View.VISIBLE == whiteDialogView.getVisibility()) {
                // 通用对话框隐藏
                whiteDialogView.dismiss();
                return;
            }

            // exit starts true, so states without a case, and states 2 or 12 before the login
            // panel exists, fall through to default handling.
            boolean exit = true;
            switch (getCurrentState()) {
                // Back in state 1 ends the login as cancelled.
                case 1:
                    finishLogin();
                    exit = false;
                    break;

                case 3:
                case 7:
                case 5:
                case 11:
                    // 找回密码等状态下按返回键返回用户列表界面
                    switchState(2, null);
                    exit = false;
                    break;
                case 8:
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("from_back_press", "true");
                    switchState(7, map);
                    exit = false;
                    break;
                case 9:
                    switchState(2, null);
                    exit = false;
                    break;
                // Back is swallowed while auto login runs.
                case 4:
                    exit = false;
                    break;

                // State 12 checks the login input panel, not the one-key panel; back is ignored
                // while that panel shows progress and otherwise ends the login as cancelled.
                case 2:
                case 12:
                    if (loginInputDialog != null) {
                        if (loginInputDialog.isLoginProgressShowing()) {
                            exit = false;
                            break;
                        } else {
                            finishLogin();
                            exit = false;
                        }
                    }
                    break;

                case 15:
                    // Back is always swallowed in state 15; it returns to state 2 when the panel
                    // is missing or shows no progress.
                    if (randomAccountInputDialog == null || !randomAccountInputDialog.isProgressShowing()) {
                        // 随机登录时按返回键返回用户列表界面
                        switchState(2, null);
                    }
                    exit = false;
                    break;
                default:
                    break;
            }
            if (exit) {
                super.onBackPressedControl();
            }
        }

        /**
         * Reports CANCEL to the host, then runs onLoginFinished, then finishes the activity, so
         * the callback goes out before the activity closes.
         */
        private void finishLogin() {
            ((ActivityControlHost) activity).execCallback(LoginCallbackCode.ResultCode.CANCEL);
            onLoginFinished(activity);
            activity.finish();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);

            Logger.debug("LoginLayer", "requestCode=" + requestCode + " resultCode=" + resultCode);

            switch (requestCode) {
                case 102:
                    // Both request codes pause the current panel before looking at the data, so a
                    // result with no data still pauses it.
                    pauseDialog();

                    if (data == null) {
                        return;
                    }

                    // Result 102 relaunches this activity with the returned data, and result 101
                    // fills the login panel with the returned name, password and type; any other
                    // result code only pauses.
                    if (resultCode == 102) {
                        relaunchActivity(data);
                    } else if (resultCode == 101) {

                        String account = data.getStringExtra("login_name");
                        String pwd = data.getStringExtra("login_pwd");
                        String type = data.getStringExtra("login_type");

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("login_name", account);
                        params.put("login_pwd", pwd);
                        params.put("login_type", type);
                        switchState(2, params);
                        // Applies the keyboard mode from setupLayout again after the switch to
                        // state 2.
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    break;

                // 103 is the request code relaunchActivity uses, so the relaunched activity's
                // result lands here; any non-null data fills the login panel whatever the result
                // code.
                case 103:
                    pauseDialog();
                    if (data == null) {
                        return;
                    }

                    String account = data.getStringExtra("login_name");
                    String pwd = data.getStringExtra("login_pwd");
                    String type = data.getStringExtra("login_type");

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("login_name", account);
                    params.put("login_pwd", pwd);
                    params.put("login_type", type);
                    switchState(2, params);
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    break;
            }
        }

        /**
         * The returned data is copied and the original extras are merged over it, so the original
         * value wins on a key found in both. The class and function_code are set after that and
         * override both sources. Example: data carrying function_code 5 and an original carrying 7
         * still yields 260.
         */
        private void relaunchActivity(Intent data) {
            Intent newIntent = (Intent) data.clone();
            newIntent.putExtras(intent.getExtras());
            newIntent.setClass(activity, activity.getClass());
            newIntent.putExtra("function_code", 260);
            newIntent.putExtra("is_in_sdk_call", true);
            activity.startActivityForResult(newIntent, 103);
        }
    }

    public void onLoginCallback(Activity activity, String resultJson) {
    }

    /**
     * Hook run by finishLogin between the cancel callback and activity.finish().
     */
    public void onLoginFinished(Activity activity) {
    }

    /**
     * A controller state change resets the UI to state 0: every panel hidden and no current
     * dialog.
     */
    @Override
    public void onStateChanged() {
        switchState(0, null);
    }

    /**
     * Hides only the recorded panel; currentState and the shared progress are left as they are.
     */
    @Override
    public void hideCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.hide();
        }
    }

    /**
     * Called before activity results are handled; does nothing in state 0 or before any panel has
     * been shown.
     */
    public void pauseDialog() {
        if (currentDialog != null) {
            currentDialog.pause();
        }
    }

    /**
     * Does nothing until the login panel has been built.
     */
    public void refreshInputDialog() {
        if (loginInputDialog != null) {
            loginInputDialog.refreshExperienceCheck();
        }
    }

    /**
     * Besides the given panel, it hides the shared manual progress on every call, even when the
     * panel is null, so any full state switch leaves that progress hidden.
     */
    private void hideDialog(DialogContract views) {
        if (views != null) {
            views.hide();
        }

        if (manualLoginProgress != null) {
            manualLoginProgress.hide();
        }
    }

    /**
     * 显示通用对话框
     */
    @Override
    public void showCommonDialog(String message, String leftButtonText, String rightButtonText, DialogListener listener) {
        // Built once and added to rootLayout at full size, so it covers the views added before it.
        // Each call overwrites the message, both button texts and the listener.
        if (null == whiteDialogView) {
            whiteDialogView = new WhiteDialogViewWithShade(activity);
            rootLayout.addView(whiteDialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        whiteDialogView.getDialogView().setText(message);
        whiteDialogView.getDialogView().setLeftButtonText(leftButtonText);
        whiteDialogView.getDialogView().setRightButtonText(rightButtonText);
        whiteDialogView.getDialogView().setListener(listener);
        whiteDialogView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏通用对话框
     */
    @Override
    public void hideCommonDialog() {
        // Hides the dialog but keeps it for reuse; back press uses dismiss instead while it is
        // visible.
        if (whiteDialogView != null) {
            whiteDialogView.setVisibility(View.GONE);
        }
    }
}
