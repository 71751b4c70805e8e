/*
 * Builds a reset-password panel for a phone number that already has an account, and hands the
 * result to a callback. A caller passes the account and its login token to show(params), which
 * fills in the account line and makes the panel visible. As the user types, a text watcher and a
 * Handler show or clear a length error tip above the password row. Confirming with an empty field
 * sends the token fields to the callback at once. With a non-empty valid password, an AsyncTask
 * requests a token-based reset, and on success the new credentials go to the callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示给定手机号绑定账号的重置密码对话框
 *
 */
public class PhoneRegistedDialog extends RelativeLayout implements DialogContract {

    /**
     * Skin lookup used for every background and icon; its integer ids are passed through
     * unchanged.
     */
    private DrawableLoader skinManager;
    private Activity activity;
    private String title;
    private Intent intent;
    private TextView accountView;
    private CustButton confirmButton;
    private CustEditText passwordEdit;
    private RelativeLayout contentLayout;
    private View errorTip;
    /**
     * Set only by show(params) and read by both submit paths, so show must run before any submit.
     */
    private String loginAccount = null;
    /**
     * Login token paired with loginAccount; it is sent in the reset request and also handed
     * straight to the callback when the password is left empty.
     */
    private String loginToken = null;

    /**
     * Injected after construction; submitNewPassword calls it without a null check, so it must be
     * set before a non-empty password is submitted.
     */
    private ManualLoginProgress progress;
    /**
     * Built once at class load: index 0 is the too-long text formatted with 20, index 1 is the
     * too-short text formatted with 6, matching the length limits used elsewhere.
     */
    private static String[] errorMessages = { String.format(StringRes.get(StringKey.reg_pwd_too_long), 20),
            String.format(StringRes.get(StringKey.reg_pwd_too_short), 6) };
    /**
     * Gets result code 2 with a map of login fields from both successful submit paths.
     */
    private DialogCallback loginCallback;

    /**
     * Field initializers, including handler, run before this body, so handler exists when
     * initLayout wires the listeners that use it.
     */
    public PhoneRegistedDialog(Activity activity, String title, Intent intent, DialogCallback callback) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.intent = intent;
        this.loginCallback = callback;
        skinManager = DrawableLoader.getInstance(activity);
        initLayout();
    }

    /**
     * Must be called before a non-empty password is submitted, since submitNewPassword shows and
     * dismisses this progress without a null check.
     */
    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.progress = progress;
    }

    private void initLayout() {
        setBackgroundDrawable(skinManager.getDrawable(-1073741793));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the width is then overridden to a fixed
        // 320dp converted to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        int rWidth = RequestParams.dip2px(activity, 320.0F);
        params.width = rWidth;
        setLayoutParams(params);
        // 17 is Gravity.CENTER.
        setGravity(17);
        addContentViews(activity);
    }

    /**
     * Children are chained with BELOW rules against each other's ids, so the add order and ids
     * must stay consistent: title, account, tip, password row, confirm button.
     */
    private void addContentViews(Context mContext) {
        int horizonMargin = RequestParams.dip2px(mContext, 16.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.leftMargin = horizonMargin;
        params.rightMargin = horizonMargin;
        params.topMargin = horizonMargin;
        params.bottomMargin = horizonMargin;
        contentLayout = new RelativeLayout(mContext);
        contentLayout.setLayoutParams(params);
        addView(contentLayout);
        // Each create method sets the id that the next view's BELOW rule refers to.
        contentLayout.addView(createTitleView(mContext));
        contentLayout.addView(createAccountView(mContext));
        contentLayout.addView(createTipsView(mContext));
        contentLayout.addView(createPasswordLayout(mContext));
        contentLayout.addView(createConfirmLayout(mContext));
    }

    /**
     * Bold centered heading; its id anchors the account line below it.
     */
    private TextView createTitleView(Context mContext) {
        TextView titleView = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        int margin = RequestParams.dip2px(mContext, 6.0F);
        params.topMargin = margin;
        margin = RequestParams.dip2px(mContext, 18.0F);
        params.bottomMargin = margin;
        // Rule 14 is CENTER_HORIZONTAL; -1 is the TRUE anchor value.
        params.addRule(14, -1);
        titleView.setLayoutParams(params);
        titleView.setId(LayoutId.PHONE_REGISTED_TITLE_ID.ordinal());
        titleView.setGravity(17);
        titleView.setTextSize(1, TextSizes.NORMAL);
        titleView.setTextColor(-13421773);
        titleView.getPaint().setFakeBoldText(true);
        String titleText = StringRes.get(StringKey.phonenumused_dlg_title);
        titleView.setText(titleText);
        return titleView;
    }

    /**
     * Starts with just the label; show(params) later appends the account to it.
     */
    private TextView createAccountView(Context mContext) {
        accountView = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 3 is BELOW, anchoring this view to the title's id.
        params.addRule(3, LayoutId.PHONE_REGISTED_TITLE_ID.ordinal());
        accountView.setLayoutParams(params);
        accountView.setId(LayoutId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        accountView.setGravity(16);
        String account = StringRes.get(StringKey.reg_phone_account);
        accountView.setText(account);
        accountView.setTextColor(-16777216);
        accountView.setTextSize(1, TextSizes.NORMAL);
        return accountView;
    }

    /**
     * Gray explanatory text between the account and the password row; its id anchors the password
     * row.
     */
    private TextView createTipsView(Context mContext) {
        TextView tipsView = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        int topMargin = RequestParams.dip2px(mContext, 16.0F);
        params.topMargin = topMargin;
        int botMargin = RequestParams.dip2px(mContext, 8.0F);
        params.bottomMargin = botMargin;
        // Placed BELOW the account line.
        params.addRule(3, LayoutId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        tipsView.setLayoutParams(params);
        tipsView.setId(LayoutId.PHONE_REGISTED_TIPS_ID.ordinal());
        tipsView.setGravity(16);
        String tips = StringRes.get(StringKey.reg_phone_used_dlg_tip);
        tipsView.setText(tips);
        tipsView.setTextColor(Color.parseColor("#666666"));
        tipsView.setTextSize(1, TextSizes.NORMAL);
        return tipsView;
    }

    /**
     * Horizontal row of label, password field (weight 1 takes the spare width) and a clear icon;
     * it also installs the editor, focus and text listeners that drive validation.
     */
    private LinearLayout createPasswordLayout(Context mContext) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                RequestParams.dip2px(mContext, 47.0F));
        // Placed BELOW the tip text; the confirm row and the error tip both anchor to this row's
        // id.
        params.addRule(3, LayoutId.PHONE_REGISTED_TIPS_ID.ordinal());
        LinearLayout passwordLayout = new LinearLayout(mContext);
        passwordLayout.setLayoutParams(params);
        passwordLayout.setId(LayoutId.PHONE_REGISTED_VIEW_ID.ordinal());
        // Zero width with weight 1 lets the edit field fill whatever the label and clear icon
        // leave.
        LinearLayout.LayoutParams editText_params = new LinearLayout.LayoutParams(0, -2);
        editText_params.weight = 1.0F;
        LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(-2, -2);
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
        passwordLayout.setBackgroundDrawable(BackgroundDrawables.createInputBackground(activity));
        int leftPadding = RequestParams.dip2px(mContext, 5.0F);
        int rightPadding = RequestParams.dip2px(mContext, 8.0F);
        passwordLayout.setPadding(leftPadding, 0, rightPadding, 0);
        passwordLayout.setGravity(16);
        TextView newpwdText = new TextView(mContext);
        newpwdText.setTextColor(-16777216);
        newpwdText.setText(StringRes.get(StringKey.reset_pwd_newpwd_txt));
        newpwdText.setTextSize(1, TextSizes.NORMAL);
        passwordLayout.addView(newpwdText, text_params);
        passwordEdit = new CustEditText(mContext);
        passwordEdit.setTextColor(-16777216);
        passwordEdit.setSingleLine(true);
        passwordEdit.setHintTextColor(-3355444);
        // The hint is formatted with the 6 and 20 limits that the length checks also enforce.
        String passwordHint = String.format(StringRes.get(StringKey.reg_pwd_hint), 6, 20);
        passwordEdit.setHint(passwordHint);
        passwordEdit.setTextSize(1, TextSizes.NORMAL);
        passwordEdit.setBackgroundColor(0);
        // Plain text input, so the password is shown as typed rather than masked.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        int paddingLeft = RequestParams.dip2px(activity, 10.0F);
        passwordEdit.setPadding(paddingLeft, 0, 0, 0);
        // 6 is IME_ACTION_DONE, matched again in the editor action listener.
        passwordEdit.setImeOptions(6);
        passwordEdit.setupEditorAction();
        passwordEdit.enableEditorAction();
        // Lets the keyboard's Done key submit, just like the confirm button.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the Done action and also IME_NULL, which is what a hardware Enter key
                // sends.
                if (actionId == 6 || actionId == EditorInfo.IME_NULL) {
                    // With a key event both down and up arrive, so submitting only on ACTION_UP
                    // (or with no event) keeps it to one submit per press.
                    if (null == event || event.getAction() == KeyEvent.ACTION_UP) {
                        String input = passwordEdit.getText().toString();
                        // An empty field does nothing here, whereas the confirm button goes on to
                        // the token-login path.
                        if (!TextUtils.isEmpty(input)) {
                            submitNewPassword();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        passwordEdit.setupFocusWatch();
        passwordEdit.enableFocusWatch();
        // On focus, sets the window's soft input state to visible (mode 4) and asks the input
        // method to show the keyboard.
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(4);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        passwordLayout.addView(passwordEdit, editText_params);
        // Hidden while the field is empty; the text watcher toggles it.
        final ImageView clearView = new ImageView(mContext);
        skinManager.loadImageView(clearView, 1073741836);
        clearView.setVisibility(GONE);
        // Clearing the text also drops any error tip at once; the text watcher then hides this
        // icon again.
        clearView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
                hideErrorTip();
            }
        });
        int width = RequestParams.dip2px(mContext, 20.0F);
        int height = RequestParams.dip2px(mContext, 20.0F);
        passwordLayout.addView(clearView, new LinearLayout.LayoutParams(width, height));

        // Caps input at 20 characters, the same upper limit the validation checks.
        InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(20) };
        passwordEdit.setFilters(filter);
        passwordEdit.setupTextWatch();
        passwordEdit.enableTextWatch();
        // onTextChanged queues a length check and updates the clear icon and button text;
        // afterTextChanged runs right after it and cancels that check when the length is fine.
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any pending check so only the latest text is judged.
                handler.removeMessages(ErrorHandler.SHOW_ERROR);
                if (!TextUtils.isEmpty(s)) {
                    // The check is queued, not run inline, so afterTextChanged can still remove
                    // it. For "abc" it stays queued and later shows the too-short tip.
                    Message msg = handler.obtainMessage(ErrorHandler.SHOW_ERROR, s);
                    handler.sendMessage(msg);
                    // Confirm button text changes with the mode: a non-empty field means reset the
                    // password then start, an empty field means start with the token only.
                    // confirmButton is created after this row, but text cannot change before
                    // construction ends.
                    clearView.setVisibility(VISIBLE);
                    confirmButton.setText(StringRes.get(StringKey.reg_resetpwd_start_game));
                } else {
                    clearView.setVisibility(GONE);
                    confirmButton.setText(StringRes.get(StringKey.reg_start_game));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Out-of-range non-empty text leaves the queued check alone so the handler will
                // show the tip.
                if (!TextUtils.isEmpty(s) && (s.length() > 20 || s.length() < 6)) {

                } else {
                    // Empty or 6–20 characters: cancels the pending check and removes any tip. For
                    // "abcdef" (6 chars) the message from onTextChanged never runs.
                    handler.removeMessages(ErrorHandler.SHOW_ERROR);
                    hideErrorTip();
                }
                // InputValidator.trimNonAsciiSuffix decides the trimming; a non-null result
                // replaces the text and moves the cursor to its end. Setting the text fires this
                // watcher again.
                if (!TextUtils.isEmpty(s)) {
                    // A null result means the text is kept as is.
                    Editable editable = InputValidator.trimNonAsciiSuffix(s);
                    if (editable != null) {
                        passwordEdit.setText(editable);
                        passwordEdit.setSelection(editable.length());
                    }
                }
            }
        });
        return passwordLayout;
    }

    /**
     * Full-width confirm button under the password row; clicks go to confirmClickListener.
     */
    private LinearLayout createConfirmLayout(Context mContext) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // Placed BELOW the password row through its id.
        params.addRule(3, LayoutId.PHONE_REGISTED_VIEW_ID.ordinal());
        int margin = RequestParams.dip2px(mContext, 16.0F);
        params.topMargin = margin;
        LinearLayout confirmLayout = new LinearLayout(mContext);
        confirmLayout.setLayoutParams(params);
        confirmLayout.setOrientation(LinearLayout.HORIZONTAL);
        confirmLayout.setGravity(17);
        confirmButton = new CustButton(mContext);
        int id = LayoutId.I_KNOW_VIEW_ID.ordinal();
        confirmButton.setId(id);
        // -1 is MATCH_PARENT, so the button fills the row's width.
        int width = -1;
        int height = RequestParams.dip2px(activity, 47.0F);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        confirmButton.setGravity(17);
        int color = Color.WHITE;
        confirmButton.setTextColor(color);
        String text2 = StringRes.get(StringKey.reg_start_game);
        confirmButton.setText(text2);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        confirmButton.setupClick();
        confirmButton.enableClick();
        // The same listener checks that the click source is this button before it submits.
        confirmButton.setOnClickListener(confirmClickListener);
        int id1 = -1073741787;
        int id2 = -1073741786;
        int id3 = -1073741786;
        // The skin gives the button its state backgrounds from these ids; the second and third ids
        // are the same.
        skinManager.loadViewBackgroundState(confirmButton, id1,id2,id3);
        confirmLayout.addView(confirmButton);
        int rightPadding = RequestParams.dip2px(mContext, 10.0F);
        confirmLayout.setPadding(0, 0, 0, rightPadding);
        return confirmLayout;
    }

    /**
     * Builds the tip once and afterwards only changes its text; hideErrorTip removes it, so the
     * next call builds a fresh one.
     */
    private void showErrorTip(String errmsg) {
        RelativeLayout errorLayout;
        RelativeLayout.LayoutParams layoutParams;
        // Finds the existing label through the fixed id 10001 assigned when it was built.
        if (errorTip != null) {
            TextView textView = (TextView) errorTip.findViewById(10001);
            textView.setText(errmsg);
        } else {
            errorLayout = new RelativeLayout(activity);
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            // Rule 2 is ABOVE, so the tip sits just over the password row.
            layoutParams.addRule(2, LayoutId.PHONE_REGISTED_VIEW_ID.ordinal());
            contentLayout.addView(errorLayout, layoutParams);
            final TextView tip = new TextView(activity);
            tip.setId(10001);
            tip.setText(errmsg);
            tip.setTextColor(Color.parseColor("#e46052"));
            skinManager.loadViewBackground(tip, -1073741772);
            tip.setPadding(4, 0, 4, 0);
            tip.setTextSize(1, TextSizes.TIP);
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            errorLayout.addView(tip, layoutParams);
            // Starts invisible and turns visible on a posted Runnable, one message-loop pass after
            // it is added.
            tip.setVisibility(View.INVISIBLE);
            tip.post(new Runnable() {

                @Override
                public void run() {
                    tip.setVisibility(View.VISIBLE);
                }
            });
            // Holds the wrapper layout, not the label, which is why later calls look the label up
            // by id.
            errorTip = errorLayout;
        }
    }

    /**
     * Removes the tip from the layout and nulls the field so showErrorTip will build a new one
     * next time.
     */
    private void hideErrorTip() {
        if (null != errorTip) {
            contentLayout.removeView(errorTip);
            errorTip = null;
        }
    }

    /**
     * Reached only from the confirm button; it submits after checking the click came from that
     * button.
     */
    private OnClickListener confirmClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (confirmButton == v) {
                submitNewPassword();
            }
        }
    };

    /**
     * Returns early when the network check fails. Otherwise an empty field takes the token-login
     * path and a non-empty one is validated and then reset on the server.
     */
    private void submitNewPassword() {
        // 判断网络
        boolean isNetworkConnected = RequestParams.isNetworkAvailable(activity,
                StringRes.get(StringKey.network_not_connected), title);
        // RequestParams.isNetworkAvailable gets the not-connected message and the dialog title; a
        // false result ends the submit here.
        if (!isNetworkConnected) {
            return;
        }
        // 校验参数
        final String password = passwordEdit.getText().toString();
        // Empty input skips validation and the request and goes to the token-login branch below.
        if (!TextUtils.isEmpty(password)) {
            // Checked in order: too short, too long, then weak. For "abc12" (5 chars) the
            // too-short tip shows and focus returns to the field.
            if (password != null && password.length() < 6) {
                passwordEdit.requestFocus();
                showErrorTip(String.format(StringRes.get(StringKey.reg_pwd_too_short), 6));
                return;
            } else if (password != null && password.length() > 20) {
                passwordEdit.requestFocus();
                showErrorTip(String.format(StringRes.get(StringKey.reg_pwd_too_long), 20));
                return;
            } else if (InputValidator.isWeakPassword(password)) {
                passwordEdit.requestFocus();
                showErrorTip(StringRes.get(StringKey.reg_pwd_poor));
                return;
            }
            // 触发提交
            RequestParams.hideSoftInput(activity);
            progress.show("正在重置密码...");
            // doInBackground does the network request off the UI thread; onPostExecute parses the
            // JSON and updates the views on the UI thread.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPostExecute(String result) {
                    progress.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            Logger.d("PhoneRegistedDialog", "modify pwd----HttpServerAgent="+json);
                            // A missing errno makes getInt throw, and the catch below treats that
                            // as a failed reset.
                            int errno = json.getInt("errno");
                            String errmsg = json.optString("errmsg");
                            // errno 0 is success: the callback gets the account and the new
                            // plain-text password as login_name and login_pwd, with login_type
                            // "4".
                            if (errno == 0) {
                                Map resulst = new java.util.HashMap();
                                resulst.put("login_name", loginAccount);
                                resulst.put("login_pwd", password);
                                resulst.put("login_type", "4");
                                resulst.put("is_local_phone_account", "true");
                                // Result code 2 is shared with the empty-password branch; only the
                                // map keys differ.
                                loginCallback.onResult(2, resulst);
                            } else {
                                // Every failure clears the field; the tip uses the mapped text,
                                // then the server's errmsg, then the generic failure text.
                                passwordEdit.setText("");
                                String serverMsg = mapServerError(errno, errmsg);
                                showErrorTip((TextUtils.isEmpty(serverMsg)) ? StringRes.get(StringKey.reg_set_pwd_fail) : serverMsg);
                            }
                        } catch (Exception e) {
                            passwordEdit.setText("");
                            showErrorTip(StringRes.get(StringKey.reg_set_pwd_fail));
                        }
                    } else {
                        passwordEdit.setText("");
                        showErrorTip(StringRes.get(StringKey.reg_set_pwd_fail));
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String resetPwdUrl;
                    try {
                        // Any exception from building the URL or fetching falls through to return
                        // null, which onPostExecute reports as a failure.
                        resetPwdUrl = LoginUrlBuilder.buildResetPwdByTokenUrl(activity,
                                loginAccount, loginToken, PasswordEncoder.encode(password), IntentExtras.getFrom(intent));
                        return HttpServerAgent.fetchResult(activity, resetPwdUrl, null);
                    } catch (Exception e) {

                    }
                    return null;
                }
            }.execute();
        } else {
            // Leaving the password empty skips the reset and hands the token fields straight back,
            // under the keys show(params) read them from.
            RequestParams.hideSoftInput(activity);
            Map resulst = new java.util.HashMap();
            resulst.put("token_login_account", loginAccount);
            resulst.put("token_login_token", loginToken);
            resulst.put("login_type", "4");
            resulst.put("is_local_phone_account", "true");
            loginCallback.onResult(2, resulst);
        }

    }

    @Override
    public void hideDialog() {
        setVisibility(GONE);
        if (null != progress) {
            progress.dismiss();
        }
        hideErrorTip();
    }

    @Override
    public void showDialog() {
        setVisibility(View.VISIBLE);
    }

    /**
     * The phone's account and its token come as "token_login_account" and "token_login_token",
     * the keys the dialog hands on for the token login. The account shows after its label.
     */
    @Override
    public void show(Map<String, Object> params) {
        loginAccount = (String) params.get("token_login_account");
        loginToken = (String) params.get("token_login_token");
        accountView.setText(StringRes.get(StringKey.reg_phone_account) + loginAccount);
        showDialog();
    }

    /**
     * Turns known server error numbers into local strings (105000 and 105001 share one), and any
     * other number returns the server's own errmsg.
     */
    private String mapServerError(int errno, String errmsg) {
        switch (errno) {
            case 1034:
                return StringRes.get(StringKey.serverret_phone_length);
            case 222:
                return StringRes.get(StringKey.serverret_account_invalid);
            case 221:
                return StringRes.get(StringKey.serverret_account_disabled);
            case 105000:
            case 105001:
                return StringRes.get(StringKey.serverret_login_failed);
            case 1030:
                return StringRes.get(StringKey.serverret_phonenum_empty);
            default:
                break;
        }
        return errmsg;
    }

    /**
     * Static, holding the dialog through a plain field, so the Handler does not capture the outer
     * instance implicitly.
     */
    private static class ErrorHandler extends Handler {

        public static final int SHOW_ERROR = 0x65;

        /**
         * Strong reference used to call the outer dialog's private showErrorTip.
         */
        private PhoneRegistedDialog dialog;

        public ErrorHandler(PhoneRegistedDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // Uses the string length of the queued text: over 20 shows errorMessages[0] and under
            // 6 shows errorMessages[1]. With "abcd", length 4 gives the too-short tip.
            if (msg.what == SHOW_ERROR) {
                int length = String.valueOf(msg.obj).length();
                if (length > 20) {
                    dialog.showErrorTip(errorMessages[0]);
                } else if (length < 6) {
                    dialog.showErrorTip(errorMessages[1]);
                }
            }
        }
    }

    /**
     * Made during field initialization, before the constructor body, so it is ready when the
     * listeners first run. It is bound to the constructing thread's Looper, which needs one.
     */
    private Handler handler = new ErrorHandler(this);
}
