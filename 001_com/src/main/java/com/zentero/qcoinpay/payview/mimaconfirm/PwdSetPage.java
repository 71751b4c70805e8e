package com.zentero.qcoinpay.payview.mimaconfirm;

import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.PayActionHandler;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.request.InitPayPwdRequest;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 设置支付密码的子页面：密码、确认密码、密保问题（编号从 1 起）与答案
 */
public class PwdSetPage {

    private final QcoinActivity activity;
    private final String userBindPhone;
    private final PayActionHandler handler;
    private final LinearLayout rootView;
    private EditText pwdInput;
    private EditText confirmInput;
    private Spinner questionSpinner;
    private EditText answerInput;

    /**
     * The view is built in the constructor, so the input fields are set before submit can run.
     */
    public PwdSetPage(QcoinActivity activity, String userBindPhone, PayActionHandler handler) {
        this.activity = activity;
        this.userBindPhone = userBindPhone;
        this.handler = handler;
        this.rootView = buildView();
    }

    private LinearLayout buildView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF4F4F4);
        // 盖住下面的主页，触摸不穿透
        root.setClickable(true);

        TitleBar bar = new TitleBar(activity, null);
        bar.setTitle(TextResources.getString(StringKey.setpwd_title));
        bar.setId(PayUtils.nextSequence());
        bar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                close();
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PayUtils.dpToPx(activity, 48)));

        CustomScrollView scroll = new CustomScrollView(activity);
        LinearLayout column = FormViews.column(activity);
        scroll.addView(column);
        // Height 0 with weight 1: the scroll area takes whatever height the 48dp title bar leaves,
        // so a long form scrolls instead of pushing the bar away.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        pwdInput = FormViews.passwordInput(activity, TextResources.getString(StringKey.setpwd_pwd_hint));
        FormViews.addRow(column, pwdInput, 50);
        confirmInput = FormViews.passwordInput(activity, TextResources.getString(StringKey.setpwd_confirm_hint));
        FormViews.addRow(column, confirmInput, 50);

        FormViews.addRow(column, FormViews.label(activity, TextResources.getString(StringKey.setpwd_question_hint)), 0);
        questionSpinner = new Spinner(activity);
        questionSpinner.setBackgroundColor(Color.WHITE);
        // The spinner lists InitPayPwdRequest.questions in array order, and submit sends position
        // + 1, so reordering that array changes the question number sent.
        questionSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,
                InitPayPwdRequest.questions));
        FormViews.addRow(column, questionSpinner, 50);
        answerInput = FormViews.input(activity, TextResources.getString(StringKey.setpwd_answer_hint),
                InputType.TYPE_CLASS_TEXT);
        FormViews.addRow(column, answerInput, 50);

        TextView submit = FormViews.button(activity, TextResources.getString(StringKey.confirm));
        submit.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                submit();
            }
        });
        FormViews.addRow(column, submit, 45);
        return root;
    }

    private void submit() {
        String pwd = pwdInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        // A non-empty result is a message for the user, and the request is not sent. The last
        // argument is null here.
        String error = PayUtils.validateNewPassword(pwd, confirm, userBindPhone, null);
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(activity, error);
            return;
        }
        // Only the answer is trimmed, so an answer of spaces counts as empty. The passwords are
        // sent exactly as typed.
        String answer = answerInput.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            // The hint text also serves as the error message.
            ToastUtil.showShortToast(activity, TextResources.getString(StringKey.setpwd_answer_hint));
            return;
        }
        // Position 0 is sent as "1". With an empty adapter the position is -1
        // (AdapterView.INVALID_POSITION) and "0" would go out.
        String question = String.valueOf(questionSpinner.getSelectedItemPosition() + 1);
        handler.clickSetPwd(pwd, confirm, question, answer);
    }

    public View getView() {
        return rootView;
    }

    /**
     * 关闭本页，回到支付主页
     */
    public void close() {
        // Hide the soft keyboard before leaving, since it belongs to the activity rather than to
        // this page.
        PayUtils.hideSoftKeyboard(activity);
        handler.goBack(PwdSetPage.class.getName(), 200);
    }
}
