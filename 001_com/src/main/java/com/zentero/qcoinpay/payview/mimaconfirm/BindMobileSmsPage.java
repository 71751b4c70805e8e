package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.BindMobileSmsCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.SendSmsCodeUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 短信验证：向手机（只显示中间打码的号码）发验证码，输入后提交
 */
public class BindMobileSmsPage extends TitledPayPage {

    private static final String TAG = "BindMobileSmsPage";

    private final BindMobileSmsCallback controller;
    private final String mobile;
    private final String maskedMobile;
    private EditText codeInput;
    private TextView sendButton;
    private TextView submitButton;
    private SendSmsCodeUtil smsUtil;
    private int captchaLength;
    private String codeText = "";

    /**
     * mobile is the number sent with every SMS request, and maskedMobile is only displayed.
     * initViews is called last, so whatever it builds sees all three final fields already set.
     */
    public BindMobileSmsPage(Activity activity, BindMobileSmsCallback controller, String mobile, String maskedMobile) {
        super(activity);
        this.controller = controller;
        this.mobile = mobile;
        this.maskedMobile = maskedMobile;
        initViews();
    }

    @Override
    protected TitleBar createTitleBar() {
        TitleBar bar = new TitleBar(activity, null);
        bar.setTitle(TextResources.getString(StringKey.bind_mobile_title));
        bar.setId(PayUtils.nextSequence());
        bar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                PayUtils.hideSoftKeyboard(activity);
                controller.goBack();
            }
        });
        return bar;
    }

    @Override
    public void layoutContent(RelativeLayout content, Configuration config) {
        // Before the views are rebuilt, keep the typed code and reset the old helper's state. A
        // new helper is bound to the new views below.
        if (codeInput != null) {
            codeText = codeInput.getText().toString();
        }
        if (smsUtil != null) {
            smsUtil.resetState();
        }
        CustomScrollView scroll = new CustomScrollView(activity);
        LinearLayout column = FormViews.column(activity);
        scroll.addView(column);
        content.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // A null masked number shows the label text on its own.
        FormViews.addRow(column, FormViews.label(activity,
                TextResources.getString(StringKey.message_tag_1) + (maskedMobile == null ? "" : maskedMobile)), 0);

        LinearLayout codeRow = new LinearLayout(activity);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeInput = FormViews.input(activity, TextResources.getString(StringKey.input_sms_code), InputType.TYPE_CLASS_NUMBER);
        codeInput.setText(codeText);
        // Width 0 with weight 1 gives the input all of the row left over after the 110dp send
        // button and its 10dp margin.
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        sendButton = FormViews.button(activity, TextResources.getString(StringKey.get_identify));
        LinearLayout.LayoutParams sendLp = new LinearLayout.LayoutParams(PayUtils.dpToPx(activity, 110),
                LinearLayout.LayoutParams.MATCH_PARENT);
        sendLp.leftMargin = PayUtils.dpToPx(activity, 10);
        codeRow.addView(sendButton, sendLp);
        FormViews.addRow(column, codeRow, 50);

        submitButton = FormViews.button(activity, TextResources.getString(StringKey.confirm));
        submitButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The checks run in order: an empty code gives one toast, a length rejected by the
                // helper gives another, and only then is the code submitted. Without a helper,
                // only emptiness is checked.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShortToast(activity, TextResources.getString(StringKey.empty_set_identify));
                    return;
                }
                if (smsUtil != null && !smsUtil.isCodeLengthValid()) {
                    ToastUtil.showShortToast(activity, TextResources.getString(StringKey.error_set_identify));
                    return;
                }
                controller.clickVerifySMSCode(code);
            }
        });
        FormViews.addRow(column, submitButton, 45);

        // If construction throws, the error is logged and smsUtil keeps its previous value, which
        // is null on the first layout. The page is still built, but the send button gets no click
        // handler.
        try {
            smsUtil = new SendSmsCodeUtil(codeInput, sendButton);
            // A length set before this layout is applied again here. It stays 0 until
            // setCaptchaLength is called.
            smsUtil.setInputLength(captchaLength);
            smsUtil.setSendClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The full number is sent, never the masked one.
                    controller.clickRequestSMSCode(mobile);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "SendSmsCodeUtil", e);
        }
    }

    /**
     * 页面显示后自动请求一次验证码
     */
    public void onShown() {
        // Each call sends a request, so calling this twice sends two.
        controller.clickRequestSMSCode(mobile);
    }

    /**
     * The three request callbacks drive the helper's send button. Start disables it, success
     * starts the countdown, and an error cancels it. Each does nothing without a helper.
     */
    public void onRequestSmsStart() {
        if (smsUtil != null) {
            smsUtil.disableSendButton();
        }
    }

    public void onRequestSmsSuccess() {
        if (smsUtil != null) {
            smsUtil.onCountdownStart();
        }
    }

    public void onRequestSmsError() {
        if (smsUtil != null) {
            smsUtil.onCountdownCancel();
        }
    }

    /**
     * The length is stored so that a helper created by a later layout gets it too.
     */
    public void setCaptchaLength(int length) {
        captchaLength = length;
        if (smsUtil != null) {
            smsUtil.setInputLength(length);
        }
    }

    /**
     * 限制验证码输入的位数（不大于 0 时不限）
     */
    public void limitCodeInput(int length) {
        // Does nothing before the first layout.
        if (codeInput == null) {
            return;
        }
        if (length > 0) {
            codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        } else {
            // A length of 0 or less removes every filter on the input, including any set
            // elsewhere.
            codeInput.setFilters(new InputFilter[0]);
        }
    }

    // 填入从短信中读到的验证码
    public void fillSmsCode(String code) {
        // The helper is preferred so its state follows the filled code. Without it, the code is
        // written straight into the input.
        if (smsUtil != null) {
            smsUtil.fillCode(code);
        } else if (codeInput != null) {
            codeInput.setText(code);
        }
    }

    @Override
    protected void onConfirm() {
        controller.handleExit();
    }
}
