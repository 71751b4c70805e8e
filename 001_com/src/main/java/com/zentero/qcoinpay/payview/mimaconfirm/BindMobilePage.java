package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.BindMobileCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * 绑定手机：输入手机号，下一步由流程检查号码并发送验证码
 */
public class BindMobilePage extends TitledPayPage {

    private final BindMobileCallback controller;
    private EditText mobileInput;
    private String mobileText = "";

    public BindMobilePage(Activity activity, BindMobileCallback controller) {
        super(activity);
        this.controller = controller;
    }

    /**
     * Unlike the other form pages, this constructor does not call initViews.
     */
    public View createView() {
        return getRootLayout();
    }

    @Override
    protected TitleBar createTitleBar() {
        TitleBar bar = new TitleBar(activity, null);
        bar.setTitle(TextResources.getString(StringKey.bind_mobile_title));
        bar.setId(PayUtils.nextSequence());
        bar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The keyboard is hidden before goBack so it does not stay open once this page is
                // left.
                PayUtils.hideSoftKeyboard(activity);
                controller.goBack();
            }
        });
        return bar;
    }

    @Override
    public void layoutContent(RelativeLayout content, Configuration config) {
        // mobileInput still refers to the previous input here, so its text has to be read before a
        // new input replaces it below.
        if (mobileInput != null) {
            // 旋转时保留已输入的号码
            mobileText = mobileInput.getText().toString();
        }
        CustomScrollView scroll = new CustomScrollView(activity);
        LinearLayout column = FormViews.column(activity);
        scroll.addView(column);
        content.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // A new input is created on every layout pass. The setText below restores the saved
        // number, which is empty on the first layout.
        mobileInput = FormViews.input(activity, TextResources.getString(StringKey.enter_mobile_hint),
                InputType.TYPE_CLASS_PHONE);
        mobileInput.setText(mobileText);
        FormViews.addRow(column, mobileInput, 50);

        TextView next = FormViews.button(activity, TextResources.getString(StringKey.bind_mobile_next));
        next.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Only surrounding whitespace is removed. The trimmed text goes to the controller
                // unchecked, even when it is empty.
                controller.checkAccountExist(mobileInput.getText().toString().trim());
            }
        });
        FormViews.addRow(column, next, 45);
    }

    @Override
    protected void onConfirm() {
        // Confirm leaves the flow through handleExit. It does not submit the number.
        controller.handleExit();
    }

    public void showLoading() {
        showDefaultProgress();
    }

    public void hideLoading() {
        dismissProgress();
    }

    public boolean isLoading() {
        return isProgressShowing();
    }

    // 号码框正在输入
    public boolean isEditing() {
        // Returns false before the first layout, while no input exists yet.
        return mobileInput != null && mobileInput.hasFocus();
    }

    public void cancelEditing() {
        PayUtils.hideSoftKeyboard(activity);
        if (mobileInput != null) {
            mobileInput.clearFocus();
        }
    }

    public void updateConfiguration(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    /**
     * Closes both the dialog and the progress indicator.
     */
    public void releaseResources() {
        dismissDialog();
        dismissProgress();
    }
}
