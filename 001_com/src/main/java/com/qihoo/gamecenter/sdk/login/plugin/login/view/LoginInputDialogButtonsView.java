/*
 * Builds the button block of a login form. A full-width login button sits on top. Below it, after
 * a 10dp gap, a row splits the width equally between a register-type button and a switch-type
 * button. Each button carries a ButtonTag, and the tag, not the field, tells the listener what was
 * pressed. applyTags chooses the tags from the mode flag, SIM presence and the one-key config;
 * refreshLabels can later reset the register button.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

public class LoginInputDialogButtonsView extends LinearLayout {

    /**
     * These are the values a listener switches on; the same register or switch button carries
     * different values depending on mode and device state.
     */
    public static enum ButtonTag {
        emLoginBtn,
        emQikuOneKeyBtn,
        emQikuRapidRegisterBtn,
        emQikuSwitchBtn,
        emNormalAccountPasswordRegisterBtn,
        emNormalRapidRegisterBtn,
        emNormalOnekeyBtn

    }

    private CustButton loginButton;
    private CustButton registerButton;
    private CustButton switchButton;

    private OnButtonClickListener listener;
    /**
     * Fixed at construction; it chooses between the two tag and label sets in applyTags and
     * refreshLabels.
     */
    private boolean quikuMode = false;

    public static interface OnButtonClickListener {
        void onButtonClick(View v);
    }

    private View.OnClickListener clickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null == listener) {
                return;
            }

            // instanceof is false for a null tag, so only buttons that applyTags or refreshLabels
            // have tagged are forwarded.
            if (v.getTag() instanceof ButtonTag) {
                listener.onButtonClick(v);
            }
        }

    };

    public LoginInputDialogButtonsView(Context context, boolean qikuMode, OnButtonClickListener listener) {
        super(context);
        this.quikuMode = qikuMode;
        this.listener = listener;
        // buildButtons must run first, because applyTags writes tags and text on the buttons it
        // creates.
        this.buildButtons(context);
        this.applyTags(context);
    }

    /**
     * Resets only the register button and checks neither the SIM nor the config. In normal mode
     * this replaces a one-key choice made by applyTags with account-password register.
     */
    public void refreshLabels() {
        if (quikuMode) {
            this.registerButton.setText("快速注册");
            this.registerButton.setTag(ButtonTag.emQikuRapidRegisterBtn);
        } else {
            this.registerButton.setTag(ButtonTag.emNormalAccountPasswordRegisterBtn);
            this.registerButton.setText("用户名密码注册");
        }
    }

    private void buildButtons(Context ctx) {

        // One height shared by all three buttons keeps the top button and the row the same height.
        final int buttonHeight = RequestParams.dipToPx(ctx, 47f);

        LayoutParams parent =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(parent);

        this.setOrientation(VERTICAL);

        LayoutParams params1 =
                new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);

        this.loginButton = new CustButton(ctx);
        this.loginButton.setLayoutParams(params1);
        this.loginButton.initStyle();
        this.loginButton.initState();
        this.loginButton.setOnClickListener(clickHandler);
        this.loginButton.setTextColor(Color.WHITE);
        this.loginButton.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonSize);

        DrawableLoader.getInstance(ctx).loadViewBackgroundState(this.loginButton,
                -1073741787,
                -1073741786,
                -1073741786);
        this.addView(this.loginButton);

        LinearLayout layout = new LinearLayout(ctx);

        LayoutParams params2 =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = RequestParams.dipToPx(ctx, 10);
        layout.setLayoutParams(params2);

        // params2 is replaced with a fresh object, so the row's 10dp top margin stays on the row
        // and is not shared by the button.
        params2 =
                new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        // Both row buttons have weight 1, so they split the width evenly; the 4dp right margin
        // here and the 4dp left margin on the switch button make an 8dp gap.
        params2.weight = 1;
        params2.rightMargin = RequestParams.dipToPx(ctx, 4);

        this.registerButton = new CustButton(ctx);
        this.registerButton.setLayoutParams(params2);
        this.registerButton.initStyle();
        this.registerButton.initState();
        this.registerButton.setOnClickListener(clickHandler);
        this.registerButton.setTextColor(Color.WHITE);
        this.registerButton.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonSize);

        DrawableLoader.getInstance(ctx).loadViewBackgroundState(this.registerButton,
                -1073741801,
                -1073741800,
                -1073741800);
        layout.addView(this.registerButton);

        params2 =
                new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        params2.weight = 1;
        params2.leftMargin = RequestParams.dipToPx(ctx, 4);
        this.switchButton = new CustButton(ctx);
        this.switchButton.setLayoutParams(params2);
        this.switchButton.initStyle();
        this.switchButton.initState();
        this.switchButton.setOnClickListener(clickHandler);
        this.switchButton.setTextColor(Color.WHITE);
        this.switchButton.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonSize);
        DrawableLoader.getInstance(ctx).loadViewBackgroundState(this.switchButton,
                -1073741813,
                -1073741809,
                -1073741809);
        layout.addView(this.switchButton);

        this.addView(layout);
    }

    private void applyTags(Context ctx) {

        this.loginButton.setTag(ButtonTag.emLoginBtn);
        this.loginButton.setText("立即登录");

        if (quikuMode) {

            // In this mode only SIM presence counts: no SIM gives rapid register, and a SIM gives
            // one-key login.
            if (!RequestParams.hasSimCard(ctx)) {
                // rapid register
                this.registerButton.setTag(ButtonTag.emQikuRapidRegisterBtn);
                this.registerButton.setText("快速注册");
            } else {
                // one keys login
                this.registerButton.setTag(ButtonTag.emQikuOneKeyBtn);
                this.registerButton.setText("手机号一键登录");
            }

            this.switchButton.setTag(ButtonTag.emQikuSwitchBtn);
            this.switchButton.setText("奇酷登录");
        } else {
            // 是否有sim卡且配置了一键登录
            boolean hasSimCardAndOneKeyIsEnabled =
                    RequestParams.hasSimCard(ctx)
                            && LoginLogicConfigHelper.isOneKeyLoginEnabled(ctx);

            if (!hasSimCardAndOneKeyIsEnabled) {
                this.registerButton.setTag(ButtonTag.emNormalAccountPasswordRegisterBtn);
                this.registerButton.setText("用户名密码注册");
            } else {
                this.registerButton.setTag(ButtonTag.emNormalOnekeyBtn);
                this.registerButton.setText("手机号一键登录");
            }
            // In normal mode the switch button becomes rapid register, so rapid register stays
            // reachable whichever register option applies.
            this.switchButton.setTag(ButtonTag.emNormalRapidRegisterBtn);
            this.switchButton.setText("快速注册");
        }
    }

}
