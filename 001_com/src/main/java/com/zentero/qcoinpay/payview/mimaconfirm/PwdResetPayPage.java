package com.zentero.qcoinpay.payview.mimaconfirm;

import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.PayActionHandler;
import com.zentero.qcoinpay.common.PayModes;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.SendSmsCodeUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 找回支付密码并支付的子页面：绑定了手机时用短信验证码，否则回答密保问题，再输入新密码。
 * 重置成功后支付页面用 getPayPwd 的新密码继续支付。
 */
public class PwdResetPayPage {

    private static final String TAG = "PwdResetPayPage";

    private final QcoinActivity activity;
    private final String named;
    private final String userBindPhone;
    private final String questionKey;
    private final String questionDesc;
    private final PayActionHandler handler;
    private final LinearLayout rootView;
    private EditText codeInput;
    private EditText answerInput;
    private EditText pwdInput;
    private EditText confirmInput;
    private TextView submitButton;
    private SendSmsCodeUtil smsUtil;

    public PwdResetPayPage(QcoinActivity activity, String named, String userBindPhone, String questionKey,
            String questionDesc, PayActionHandler handler) {
        this.activity = activity;
        this.named = named;
        this.userBindPhone = userBindPhone;
        this.questionKey = questionKey;
        this.questionDesc = questionDesc;
        this.handler = handler;
        this.rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(0xFFF4F4F4);
        // A clickable root consumes taps on blank areas, so they do not reach views underneath it.
        rootView.setClickable(true);
        build();
    }

    /**
     * The mode depends only on the final userBindPhone field, so it never changes for this page.
     */
    private boolean bySms() {
        return !TextUtils.isEmpty(userBindPhone);
    }

    private void build() {
        // Clears earlier content so that rebuilding does not duplicate rows.
        rootView.removeAllViews();
        TitleBar bar = new TitleBar(activity, null);
        bar.setTitle(TextResources.getString(StringKey.resetpwd_title));
        bar.setId(PayUtils.nextSequence());
        bar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                close();
            }
        });
        rootView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PayUtils.dpToPx(activity, 48)));

        CustomScrollView scroll = new CustomScrollView(activity);
        LinearLayout column = FormViews.column(activity);
        scroll.addView(column);
        rootView.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (!TextUtils.isEmpty(named)) {
            FormViews.addRow(column, FormViews.label(activity, TextResources.getString(StringKey.tip_logname) + named), 0);
        }
        if (bySms()) {
            // A number of 11 or more characters keeps its first 3 characters and everything from
            // index 7, with "****" between. For example, "12345678901" becomes "123****8901".
            // Shorter numbers are shown in full.
            String masked = userBindPhone.length() >= 11
                    ? userBindPhone.substring(0, 3) + "****" + userBindPhone.substring(7) : userBindPhone;
            FormViews.addRow(column, FormViews.label(activity, TextResources.getString(StringKey.message_tag_1) + masked), 0);
            LinearLayout codeRow = new LinearLayout(activity);
            codeRow.setOrientation(LinearLayout.HORIZONTAL);
            codeInput = FormViews.input(activity, TextResources.getString(StringKey.resetpwd_sms_hint),
                    InputType.TYPE_CLASS_NUMBER);
            codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            TextView send = FormViews.button(activity, TextResources.getString(StringKey.get_identify));
            LinearLayout.LayoutParams sendLp = new LinearLayout.LayoutParams(PayUtils.dpToPx(activity, 110),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            sendLp.leftMargin = PayUtils.dpToPx(activity, 10);
            codeRow.addView(send, sendLp);
            FormViews.addRow(column, codeRow, 50);
            try {
                smsUtil = new SendSmsCodeUtil(codeInput, send);
                smsUtil.setSendClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        handler.clickRequestSMSCode(PayModes.MOBILE_QCOIN_RESET_MODE, userBindPhone);
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, "SendSmsCodeUtil", e);
            }
        } else {
            // A null question shows an empty label.
            FormViews.addRow(column, FormViews.label(activity, questionDesc == null ? "" : questionDesc), 0);
            answerInput = FormViews.input(activity, TextResources.getString(StringKey.resetpwd_answer_hint),
                    InputType.TYPE_CLASS_TEXT);
            FormViews.addRow(column, answerInput, 50);
        }
        // Both modes share the new-password and confirm rows below.
        pwdInput = FormViews.passwordInput(activity, TextResources.getString(StringKey.resetpwd_new_pwd_hint));
        FormViews.addRow(column, pwdInput, 50);
        confirmInput = FormViews.passwordInput(activity, TextResources.getString(StringKey.setpwd_confirm_hint));
        FormViews.addRow(column, confirmInput, 50);

        submitButton = FormViews.button(activity, TextResources.getString(StringKey.confirm));
        submitButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                submit();
            }
        });
        FormViews.addRow(column, submitButton, 45);
    }

    private void submit() {
        // The password is used untrimmed, so leading or trailing spaces count. It is checked first
        // in both modes, and a non-empty result is the message to show.
        String pwd = pwdInput.getText().toString();
        String error = PayUtils.validateNewPassword(pwd, confirmInput.getText().toString(), named, null);
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(activity, error);
            return;
        }
        if (bySms()) {
            String code = codeInput.getText().toString().trim();
            // In SMS mode, an empty code and a code of the wrong length share one message.
            if (TextUtils.isEmpty(code) || (smsUtil != null && !smsUtil.isCodeLengthValid())) {
                ToastUtil.showShortToast(activity, TextResources.getString(StringKey.error_set_identify));
                return;
            }
            // The button stays disabled until finishRequest, so one pending request cannot be sent
            // twice.
            submitButton.setEnabled(false);
            handler.clickResetPwd(code, pwd);
        } else {
            String answer = answerInput.getText().toString().trim();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.showShortToast(activity, TextResources.getString(StringKey.resetpwd_answer_hint));
                return;
            }
            submitButton.setEnabled(false);
            // Question mode sends questionKey with the trimmed answer instead of an SMS code.
            handler.clickResetPwd(questionKey, answer, pwd);
        }
    }

    public View getView() {
        return rootView;
    }

    // 新密码，重置成功后用于支付
    public String getPayPwd() {
        // The value is read from the field at call time, so any edit after submitting changes what
        // is returned.
        return pwdInput == null ? "" : pwdInput.getText().toString();
    }

    // 本次提交已有结果，可再次提交
    public void finishRequest() {
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    public void disableSmsButton() {
        if (smsUtil != null) {
            smsUtil.disableSendButton();
        }
    }

    public void resetSmsButton() {
        if (smsUtil != null) {
            smsUtil.onCountdownCancel();
        }
    }

    public void startCountdown() {
        if (smsUtil != null) {
            smsUtil.onCountdownStart();
        }
    }

    public void setSmsCodeLength(int length) {
        if (smsUtil != null) {
            smsUtil.setInputLength(length);
        }
        // A length of 0 or less leaves the existing filters in place, unlike limitCodeInput on the
        // SMS page, which clears them.
        if (codeInput != null && length > 0) {
            codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
    }

    public void fillSmsCode(String code) {
        // There is no fallback here. Without a helper, including in question mode, the code is
        // dropped.
        if (smsUtil != null) {
            smsUtil.fillCode(code);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // 竖排表单在两个方向上相同，只需让输入法收起后重新布局
        rootView.requestLayout();
    }

    /**
     * 关闭本页，回到支付主页
     */
    public void close() {
        // The keyboard is hidden and the helper reset before goBack, which gets this class's name
        // as the page identifier.
        PayUtils.hideSoftKeyboard(activity);
        if (smsUtil != null) {
            smsUtil.resetState();
        }
        handler.goBack(PwdResetPayPage.class.getName(), 200);
    }
}
