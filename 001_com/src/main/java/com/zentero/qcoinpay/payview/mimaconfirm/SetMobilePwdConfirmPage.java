/*
 * Builds the screen where a user enters a mobile payment password again to confirm it. The form
 * comes in a portrait or a landscape version inside a scroll view, and a secure on-screen keyboard
 * is attached to the callback's root view group. Keyboard events arrive through keyboardListener:
 * each change updates the masked entry view, completion stores the secret and its MD5 form and
 * enables the confirm button, and errors show a toast. The confirm button hands those two strings
 * to the MimaSetConfirmCallback, which also supplies the back, exit and root-view operations.
 * scrollView and contentLayout3 are created only in layoutContent, so the layout builders and
 * scroll helpers depend on it having run; child views are created once and reattached on each
 * orientation rebuild.
 */
package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.MimaSetConfirmCallback;
import com.zentero.qcoinpay.common.ShapeDrawables;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.utils.PayUtils;

public class SetMobilePwdConfirmPage extends TitledPayPage {
    private RelativeLayout formLayout;
    private RelativeLayout contentLayout3;
    private MobileKeyBoardEditView pwdEditView;
    private KeyboardView keyboardView;
    private TextView confirmButton;
    private TextView hintView;
    /**
     * Keyboard layout currently installed: 0 before any keyboard is shown, 1 from the portrait
     * entry view and 2 from the landscape one. showKeyboard rebuilds the keyboard only when the
     * requested type differs from this value.
     */
    private int keyboardType = 0;
    private MimaSetConfirmCallback payHandler;
    /**
     * Set from the keyboard on completion; resetKeyboardState sets both to the empty string, which
     * the confirm handler treats as no input.
     */
    private String securePwd;
    private String securePwdMd5;
    /**
     * Created in layoutContent; applyScrollOffset, restoreLayoutAfterInput and scrollContentTo all
     * scroll this same instance.
     */
    private com.zentero.qcoinpay.payview.customview.CustomScrollView scrollView;
    private static final String TAG4 = "MimaSetConfirmActPage";

    /**
     * Registered once when the keyboard view is first created, so it stays in place across
     * keyboard rebuilds.
     */
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
        // Any length below 6 disables the confirm button again, for example when a digit is
        // deleted after completion. Only onCompleted enables the button, so reaching 6 here does
        // not.
        @Override
        public void onChanged(int length) {
            if (length < 6) {
                confirmButton.setEnabled(false);
            }
            pwdEditView.setLength(length);
        }

        // Reads the secret and its MD5 form from the keyboard, enables confirm, then scrolls back
        // to the top to undo the offset applied when the keyboard opened.
        @Override
        public void onCompleted() {
            securePwd = keyboardView.getSec();
            securePwdMd5 = keyboardView.getSecMd5();
            confirmButton.setEnabled(true);

            Configuration con = PayUtils.getOrientedConfiguration(activity);
            restoreLayoutAfterInput(con);
        }

        // Codes 200, 300 and 400 map to their own message keys, and any other code shows the
        // generic one. The entered input and the stored secret are left unchanged.
        @Override
        public void onError(int errorCode) {
            TextResources.StringKey illegalErrorEnum = null;
            switch (errorCode) {
                case 200:
                    illegalErrorEnum = TextResources.StringKey.illegal_input_repeat;
                    break;
                case 300:
                    illegalErrorEnum = TextResources.StringKey.illegal_input_loopup;
                    break;
                case 400:
                    illegalErrorEnum = TextResources.StringKey.illegal_input_loopdown;
                    break;
                default:
                    illegalErrorEnum = TextResources.StringKey.illegal_input_other;
                    break;
            }
            ToastUtil.show(activity.getApplicationContext(), TextResources.getString(illegalErrorEnum));
        }
    };


    /**
     * payHandler is assigned before initLayout, which is called last.
     */
    public SetMobilePwdConfirmPage(Activity activity, MimaSetConfirmCallback payHandler) {
        super(activity);
        this.payHandler = payHandler;
        initLayout();
    }

    @Override
    protected TitleBar createTitleBar() {
        TitleBar titleBar = new TitleBar(activity, null);
        titleBar.setTitle(TextResources.getString(TextResources.StringKey.set_confirm_mobile_pwd));
        titleBar.setId(PayUtils.nextSequence());
        // Back hides any system soft keyboard before the callback navigates away.
        titleBar.setLeftClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                PayUtils.hideSoftKeyboard(activity);
                payHandler.goBack();
            }
        });
        return titleBar;
    }

    /**
     * 根据横竖屏显示不同的界面
     */
    private void updateViewByDirection(String direction) {
        // Only the two direction strings are accepted; anything else is logged and the current
        // layout stays as it is.
        if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
            Logger.e(TAG4, "illegal param for updateViewByDirection!");
            return;
        }
        // The inherited title field records the last direction built, so repeating the same
        // direction keeps the existing views and only a change rebuilds. Clearing contentLayout3
        // detaches formLayout so the builder can add it again.
        if (!direction.equals(this.title)) {
            this.title = direction;
            contentLayout3.removeAllViews();
            if ("IS_PORT".equals(title)) {
                buildPortraitLayout();
            } else {
                buildLandscapeLayout();
            }
        }
    }

    /**
     * 响应竖屏的逻辑
     */
    private void buildPortraitLayout() {
        // Each view is created once with placeholder LayoutParams so that getLayoutParams is never
        // null and can be cast. Later builds reuse the same objects and only rewrite their params,
        // and rules added with addRule stay on those reused params across rebuilds.
        if (formLayout == null) {
            formLayout = new RelativeLayout(activity);
            formLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        // Children from the previous build must be removed before they are re-added, because a
        // view cannot be added to a parent twice. Padding left behind by applyScrollOffset is
        // cleared here as well.
        formLayout.removeAllViews();
        formLayout.setPadding(0, 0, 0, 0);
        LayoutParams params = (LayoutParams) formLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout3.addView(formLayout, params);

        // 添加提示 + 密码条
        if (hintView == null) {
            hintView = new TextView(activity);
            // Generated ids let the following views be positioned BELOW this one.
            hintView.setId(PayUtils.nextSequence());
            hintView.setTextColor(0xFF333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(TextResources.getString(TextResources.StringKey.mobile_pwd_hint3));
            hintView.setLayoutParams(new LayoutParams(0, 0));
        }
        params = (LayoutParams) hintView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.topMargin = PayUtils.dpToPx(activity, 45);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        formLayout.addView(hintView, params);
        if (pwdEditView == null) {
            pwdEditView = new MobileKeyBoardEditView(activity);
            pwdEditView.setId(PayUtils.nextSequence());
            pwdEditView.setLayoutParams(new LayoutParams(0, 0));
        }
        // The listener is replaced on every build so that a tap opens the keyboard type for the
        // current orientation, here type 1.
        pwdEditView.setOnClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                showKeyboard(1);
            }
        });
        // Portrait: the entry view takes the full width minus 15 dp on each side and sits 15 dp
        // under the hint.
        params = (LayoutParams) pwdEditView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = PayUtils.dpToPx(activity, 55);
        params.leftMargin = PayUtils.dpToPx(activity, 15);
        params.rightMargin = PayUtils.dpToPx(activity, 15);
        params.topMargin = PayUtils.dpToPx(activity, 15);
        params.addRule(RelativeLayout.BELOW, hintView.getId());
        formLayout.addView(pwdEditView, params);

        // The listener and styling are set only when the button is first created, in whichever
        // builder runs first. The button starts disabled until onCompleted enables it.
        if (confirmButton == null) {
            confirmButton = new TextView(activity);
            confirmButton.setOnClickListener(new OnViewClickListener() {

                @Override
                public void onViewClick(View v) {
                    // An empty secret, as left by a reset, shows the check-failure toast instead
                    // of calling the callback.
                    if (TextUtils.isEmpty(securePwd)) {
                        ToastUtil.show(activity, TextResources.getString(TextResources.StringKey.mp_check_fail));
                    } else {
                        payHandler.clickSetMobilePwd(securePwd, securePwdMd5);
                    }
                }
            });
            confirmButton.setBackgroundDrawable(ShapeDrawables.createStateDrawable(0xFFFB6A00, 0xFFCCCCCC, 0xFFE15F00, PayUtils.dpToPx(activity, 3)));
            confirmButton.setEnabled(false);
            confirmButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            confirmButton.setTextColor(0xFFFFFFFF);
            confirmButton.setText(TextResources.getString(TextResources.StringKey.confirm));
            confirmButton.setLayoutParams(new LayoutParams(0, 0));
        }
        params = (LayoutParams) confirmButton.getLayoutParams();
        // In both orientations the button is a fixed 330 dp by 45 dp, centred 25 dp below the
        // entry view.
        params.width = PayUtils.dpToPx(activity, 330);
        params.height = PayUtils.dpToPx(activity, 45);
        params.topMargin = PayUtils.dpToPx(activity, 25);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.BELOW, pwdEditView.getId());
        formLayout.addView(confirmButton, params);
    }

    /**
     * 响应横屏的逻辑
     */
    private void buildLandscapeLayout() {
        if (formLayout == null) {
            formLayout = new RelativeLayout(activity);
            formLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        formLayout.removeAllViews();
        formLayout.setPadding(0, 0, 0, 0);
        LayoutParams params = (LayoutParams) formLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout3.addView(formLayout, params);

        // 添加提示
        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(PayUtils.nextSequence());
            hintView.setTextColor(0xFF333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(TextResources.getString(TextResources.StringKey.mobile_pwd_hint3));
            hintView.setLayoutParams(new LayoutParams(0, 0));
        }
        params = (LayoutParams) hintView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        // Landscape uses a smaller top margin (18 dp against 45 dp in portrait). The entry view is
        // then 330 dp wide and centred, instead of full width with side margins.
        params.topMargin = PayUtils.dpToPx(activity, 18);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        formLayout.addView(hintView, params);

        if (pwdEditView == null) {
            pwdEditView = new MobileKeyBoardEditView(activity);
            pwdEditView.setId(PayUtils.nextSequence());
            pwdEditView.setLayoutParams(new LayoutParams(0, 0));
        }
        // Type 2 is the landscape keyboard layout.
        pwdEditView.setOnClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                showKeyboard(2);
            }
        });
        params = (LayoutParams) pwdEditView.getLayoutParams();
        params.width = PayUtils.dpToPx(activity, 330);
        params.height = PayUtils.dpToPx(activity, 55);
        params.addRule(RelativeLayout.BELOW, hintView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = PayUtils.dpToPx(activity, 15);
        formLayout.addView(pwdEditView, params);
        // Same creation path as in the portrait builder, so the button and its listener exist only
        // once whichever layout comes first.
        if (confirmButton == null) {
            confirmButton = new TextView(activity);
            confirmButton.setOnClickListener(new OnViewClickListener() {

                @Override
                public void onViewClick(View v) {
                    if (TextUtils.isEmpty(securePwd)) {
                        ToastUtil.show(activity, TextResources.getString(TextResources.StringKey.mp_check_fail));
                    } else {
                        payHandler.clickSetMobilePwd(securePwd, securePwdMd5);
                    }
                }
            });
            confirmButton.setBackgroundDrawable(ShapeDrawables.createStateDrawable(0xFFFB6A00, 0xFFCCCCCC, 0xFFE15F00, PayUtils.dpToPx(activity, 3)));
            confirmButton.setEnabled(false);
            confirmButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            confirmButton.setTextColor(0xFFFFFFFF);
            confirmButton.setText(TextResources.getString(TextResources.StringKey.confirm));
            confirmButton.setLayoutParams(new LayoutParams(0, 0));
        }
        params = (LayoutParams) confirmButton.getLayoutParams();
        params.width = PayUtils.dpToPx(activity, 330);
        params.height = PayUtils.dpToPx(activity, 45);
        params.topMargin = PayUtils.dpToPx(activity, 25);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.BELOW, pwdEditView.getId());
        formLayout.addView(confirmButton, params);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(int type) {
        // The keyboard view is created once and keeps keyboardListener for its whole lifetime.
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }
        // A type change, including the first call when keyboardType is 0, clears the entered
        // digits, detaches the old keyboard view and installs a new Keyboard for that type. Asking
        // for the same type only makes the existing, possibly hidden, view visible again.
        if (keyboardType != type) {
            keyboardType = type;
            resetKeyboardState(true);
            // 键盘更新
            KeyboardInfo mqpaykeyboardinfo = KeyboardInfo.newStandardInstance(activity, type);
            Keyboard keyboard = new Keyboard(activity, mqpaykeyboardinfo);
            keyboardView.setKeyboard(keyboard);
            // 修整活动界面
            int real_top_position = addKeyboardAndGetTop(PayUtils.dpToPx(activity, 230));
            Logger.d(TAG4, "real_top_position is : " + real_top_position);
            adjustForKeyboardTop(real_top_position);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * adjust for keyboard top
     */
    private void adjustForKeyboardTop(int keyboard_top) {
        // The entry view's bottom plus 45 dp of room must sit above the keyboard top. Example at
        // density 3: a bottom of 900 px gives 1035, and with the keyboard top at 1000 the form
        // scrolls up by 35 px. A keyboard top of 1035 or more causes no scroll.
        int view_bottom = pwdEditView.getBottom() + PayUtils.dpToPx(activity, 45);
        Logger.d(TAG4, "mMobilePwdView Bottom : " + view_bottom);
        if (view_bottom > keyboard_top) {
            applyScrollOffset(view_bottom - keyboard_top);
        }
    }

    /**
     * Adds bottom padding equal to the full content height so the scroll view has enough range to
     * move up by the requested amount, then smooth-scrolls there.
     */
    private void applyScrollOffset(int up) {
        Logger.d(TAG4, "updateSelfParam up is : " + up);
        Configuration con = PayUtils.getOrientedConfiguration(activity);

        int contentHeight = activity.getResources().getDisplayMetrics().heightPixels
                - PayUtils.getStatusBarHeight((Context) activity);

        int formMarginTop = PayUtils.dpToPx(activity, 15);
        int formMarginLR = PayUtils.dpToPx(activity, 15);

        LayoutParams formLayoutParams = new LayoutParams(0, 0);
        formLayoutParams.height = LayoutParams.MATCH_PARENT;
        // Landscape keeps the 330 dp width with no side padding. Portrait and undefined
        // orientations use full width with 15 dp side padding.
        if (con.orientation == Configuration.ORIENTATION_PORTRAIT) {
            formLayoutParams.width = LayoutParams.MATCH_PARENT;
            formLayout.setPadding(formMarginLR, formMarginTop, formMarginLR, contentHeight);
        } else if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            formLayoutParams.width = PayUtils.dpToPx(activity, 330);
            formLayout.setPadding(0, formMarginTop, 0, contentHeight);
        } else {
            formLayoutParams.width = LayoutParams.MATCH_PARENT;
            formLayout.setPadding(formMarginLR, formMarginTop, formMarginLR, contentHeight);
        }
        formLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // formLayout is already a child of contentLayout3, so it is removed before being added
        // back with the new params.
        contentLayout3.removeView(formLayout);
        contentLayout3.addView(formLayout, formLayoutParams);

        this.scrollView.smoothScrollTo(0, up);
    }

    private int addKeyboardAndGetTop(int top_position_initial) {
        int screen_height = activity.getResources().getDisplayMetrics().heightPixels
                - PayUtils.getStatusBarHeight((Context) activity);
        // Keyboard top in content coordinates is the screen height minus the status bar minus the
        // keyboard height, for example 1920 - 60 - 690 = 1170 px.
        int real_top_position = screen_height - keyboardView.getKeyboard().getHeight();
        // FrameLayout params with bottom gravity pin the keyboard view to the bottom of the root
        // group.
        FrameLayout.LayoutParams keyboardLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        keyboardLayoutParams.gravity = Gravity.BOTTOM;
        payHandler.getRootViewGroup().addView(keyboardView, keyboardLayoutParams);
        return real_top_position;
    }

    /**
     * 输入完毕之后，恢复布局
     */
    public void restoreLayoutAfterInput(Configuration con) {
        // Scrolls back first and removes the extra padding 500 ms later, so the content does not
        // shrink while the smooth scroll back to 0 is still running.
        scrollView.smoothScrollTo(0, 0);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                formLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);

    }

    @Override
    public void layoutContent(RelativeLayout parent, Configuration con) {
        // 初始化协调ScrollView
        this.scrollView = new CustomScrollView(activity);
        // contentLayout3 is the scroll view's single child, and every orientation layout is
        // rebuilt inside it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.addView(scrollView, params);

        contentLayout3 = new RelativeLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.scrollView.addView(contentLayout3, layoutParams);
        // Undefined orientations fall back to the portrait layout.
        if (con.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The root group is resized to the new screen width and to the screen height minus the
        // status bar before the layout is rebuilt.
        ViewGroup rootViewGroup = payHandler.getRootViewGroup();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        rootViewGroup.getLayoutParams().width = dm.widthPixels;
        rootViewGroup.getLayoutParams().height = dm.heightPixels - PayUtils.getStatusBarHeight((Context) activity);

        // After an orientation change the requested keyboard type differs from the installed one.
        // showKeyboard therefore clears the entered digits, rebuilds the keyboard and shows it.
        // Other orientation values only resize the root group.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
            showKeyboard(1);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
            showKeyboard(2);
        }

    }

    /**
     * Confirm in the title area exits through the callback; the password is submitted only by
     * confirmButton.
     */
    @Override
    protected void onConfirm() {
        payHandler.handleExit();
    }

    public void scrollToNextButton() {
        // up is how far the button's bottom, plus one more button height and 45 dp, goes past the
        // visible height. Example: bottom 1800, height 135, 45 dp = 135 px and window 1900 give
        // 170, while a zero or negative result leaves the scroll alone.
        int win_h = activity.getResources().getDisplayMetrics().heightPixels
                - PayUtils.getStatusBarHeight((Context) activity);
        int up = (PayUtils.dpToPx(activity, 45) + confirmButton.getBottom()) + confirmButton.getHeight() - win_h;
        Logger.d(TAG4, "scrollToTop up : " + up);
        Logger.d(TAG4, "scrollToTop mNext.getBottom() : " + confirmButton.getBottom());
        Logger.d(TAG4, "scrollToTop mNext.getHeight() : " + confirmButton.getHeight());
        if (up > 0) {
            this.scrollContentTo(up);
        }
    }

    private void scrollContentTo(int scroll_y) {
        // Enables the scroll view, then jumps to the offset without animation.
        this.scrollView.setEnabled(true);
        this.scrollView.scrollTo(0, scroll_y);
    }

    /**
     * True only when the keyboard view exists and its visibility is VISIBLE.
     */
    public boolean isKeyboardShowing() {
        if (keyboardView != null) {
            if (keyboardView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void hideKeyboard() {
        if (keyboardView != null) {
            // GONE keeps the view attached together with its input, so a later showKeyboard with
            // the same type only makes it visible again.
            keyboardView.setVisibility(View.GONE);
        }
    }

    public void triggerPwdClick() {
        if (pwdEditView != null) {
            // Clicks only when the entry view is on screen; the click opens the keyboard through
            // the listener set by the current layout.
            if (pwdEditView.isShown()) {
                pwdEditView.performClick();
            }
        }
    }

    @Override
    protected void onCancelClicked() {
        // Cancel clears the input but leaves the keyboard view attached.
        resetKeyboardState(false);

    }

    /**
     * 清空密码输入并重置键盘，clearFlag 为 true 时同时移除键盘视图
     */
    public void resetKeyboardState(boolean clearFlag) {
        if (pwdEditView != null) {
            pwdEditView.clear();
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
        if (keyboardView != null) {
            // The keyboard view is detached only when clearFlag is true and it has a parent; reset
            // runs in either case.
            ViewParent vP = keyboardView.getParent();
            if (vP != null) {
                if (clearFlag) {
                    ((ViewGroup) vP).removeView(keyboardView);
                }
            }
            keyboardView.reset();
        }
        // Empty strings make the confirm click show the failure toast until the keyboard completes
        // again.
        securePwd = "";
        securePwdMd5 = "";
    }
}
