package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * 手机支付密码管理：已设置时可修改或找回，未设置时可设置
 */
public class MimaManPage extends TitledPayPage {

    private final MimaManCallback controller;
    /**
     * The flag is read from PayConfig once in the constructor. Later changes to PayConfig are not
     * seen until setResetKeyboard is called.
     */
    private boolean hasPassword;

    public MimaManPage(Activity activity, MimaManCallback controller) {
        super(activity);
        this.controller = controller;
        // Only the exact, case-sensitive string "Y" counts as set. Null or any other value shows
        // the set-password option.
        this.hasPassword = "Y".equals(PayConfig.hasMobilePwd);
        initViews();
    }

    @Override
    protected TitleBar createTitleBar() {
        TitleBar bar = new TitleBar(activity, null);
        bar.setTitle(TextResources.getString(StringKey.mobile_pwd_manage));
        bar.setId(PayUtils.nextSequence());
        bar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // This page has no input, so unlike the form pages the back button does not hide
                // the keyboard.
                controller.goBack();
            }
        });
        return bar;
    }

    @Override
    public void layoutContent(RelativeLayout content, Configuration config) {
        // A new scroll view and column are built on every layout pass.
        CustomScrollView scroll = new CustomScrollView(activity);
        LinearLayout column = FormViews.column(activity);
        scroll.addView(column);
        content.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // With a password, the page shows modify and forget buttons. Without one, it shows a tip
        // label and a set button.
        if (hasPassword) {
            TextView modify = FormViews.button(activity, TextResources.getString(StringKey.modify_mobile_pwd));
            modify.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    controller.modifyMobilePwd();
                }
            });
            FormViews.addRow(column, modify, 45);
            TextView forget = FormViews.button(activity, TextResources.getString(StringKey.forget_mobile_pwd));
            forget.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    controller.forgetMobilePwd();
                }
            });
            FormViews.addRow(column, forget, 45);
        } else {
            FormViews.addRow(column, FormViews.label(activity, TextResources.getString(StringKey.tip_nomobilepwd)), 0);
            TextView set = FormViews.button(activity, TextResources.getString(StringKey.set_mobile_pwd));
            set.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    controller.gotoSetMobilePwd();
                }
            });
            FormViews.addRow(column, set, 45);
        }
    }

    /**
     * 密码状态变了（如刚设置成功）时重排选项
     */
    public void setResetKeyboard(boolean hasPassword) {
        // The flag is assigned before initLayout so the rebuilt rows follow the new state.
        // PayConfig itself is not changed here.
        this.hasPassword = hasPassword;
        initLayout();
    }

    @Override
    protected void onConfirm() {
        controller.handleExit();
    }
}
