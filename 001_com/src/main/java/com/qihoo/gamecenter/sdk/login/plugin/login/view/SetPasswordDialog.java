/*
 * Builds a panel that shows an account and a temporary password, and lets the user optionally set
 * a new password before continuing. show or fillData loads the phone number and temporary password
 * from a map into fields and labels. The password box drives a clear icon, the confirm button's
 * label and an inline length tip, through a text watcher and a Handler. submit either hands the
 * temporary credentials straight to the DialogCallback, or checks the new password locally, sends
 * a modify-password request on a background task and, when errno is 0, hands back the new
 * credentials instead. setManualLoginProgress must be called before a valid new password is
 * submitted, because submit uses the progress object without a null check.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPasswordDialog extends RelativeLayout implements DialogContract {
    /**
     * Reacts only to the confirm button. This click path and the keyboard Done action both end in
     * submit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (SetPasswordDialog.this.confirmButton == view) {
                SetPasswordDialog.this.submit();
            }
        }
    };

    private Activity activity = null;
    private DrawableLoader themeManager;
    private RelativeLayout contentLayout;
    private View tipView;
    private TextView accountText;
    private TextView pwdText;
    private CustButton confirmButton;
    private CustEditText pwdEdit;
    /**
     * Passed to checkNetwork together with the not-connected message. It is not shown anywhere in
     * this layout.
     */
    private String title;
    /**
     * Set only by fillData from the shown map. Both credentials stay null until then and are reset
     * to null on every fillData, so values from an earlier show cannot carry over.
     */
    private String loginName = null;
    private String loginPassword = null;
    /**
     * Read only to supply the from value for the modify-password URL.
     */
    private Intent intent;
    private DialogCallback resultListener;
    /**
     * Not set by the constructor. submit calls show on it for a valid new password without a null
     * check, while hide does check for null.
     */
    private ManualLoginProgress progress;
    /**
     * Receives message 101 from the password text watcher. It is created during field
     * initialisation, so it already exists when init builds the views that post to it.
     */
    private Handler handler = new PasswordHandler(this);
    /**
     * Filled once when the class loads: index 0 holds the too-long text formatted with 20 and
     * index 1 the too-short text formatted with 6. These match the bounds used by submit and
     * PasswordHandler.
     */
    private static String[] pwdErrorMessages = new String[2];

    static {
        pwdErrorMessages[0] = String.format(StringRes.getString(StringRes.StringKey.reg_pwd_too_long), 20);
        pwdErrorMessages[1] = String.format(StringRes.getString(StringRes.StringKey.reg_pwd_too_short), 6);
    }

    /**
     * Fetches the theme loader before init because every view builder draws through themeManager.
     */
    public SetPasswordDialog(Activity activity_in, String title_in, Intent intent_in, DialogCallback resultListener_in) {
        super(activity_in);
        this.activity = activity_in;
        this.title = title_in;
        this.intent = intent_in;
        this.resultListener = resultListener_in;
        this.themeManager = DrawableLoader.getInstance(this.activity);
        init();
    }

    public void setManualLoginProgress(ManualLoginProgress progress_in) {
        this.progress = progress_in;
    }

    private void init() {
        setBackgroundDrawable(this.themeManager.getDrawable(-1073741793));
        // Fixes the width at 320dp and wraps the height. Gravity 17 centres the children.
        setLayoutParams(new LayoutParams(RequestParams.dipToPx(this.activity, 320.0f), -2));
        setGravity(17);
        buildLayout(this.activity);
    }

    /**
     * Children are added top to bottom, and each one after the title anchors below the previous
     * child's id with rule 3 (BELOW). The ids set in each builder must therefore stay distinct and
     * match the ids the next builder refers to.
     */
    private void buildLayout(Context context_in) {
        int padding = RequestParams.dipToPx(context_in, 16.0f);
        LayoutParams contentLayouLayoutParams = new LayoutParams(-1, -2);
        contentLayouLayoutParams.leftMargin = padding;
        contentLayouLayoutParams.rightMargin = padding;
        contentLayouLayoutParams.topMargin = padding;
        contentLayouLayoutParams.bottomMargin = padding;
        this.contentLayout = new RelativeLayout(context_in);
        this.contentLayout.setLayoutParams(contentLayouLayoutParams);
        addView(this.contentLayout);
        this.contentLayout.addView(createTitleView(context_in));
        this.contentLayout.addView(createAccountView(context_in));
        this.contentLayout.addView(createTempPwdView(context_in));
        this.contentLayout.addView(createTipsView(context_in));
        this.contentLayout.addView(createPwdInputRow(context_in));
        this.contentLayout.addView(createButtonRow(context_in));
    }

    private TextView createTitleView(Context context_in) {
        LayoutParams textViewLayouLayoutParams = new LayoutParams(-2, -2);
        // Rule 14 centres the title horizontally. It is the only child without a BELOW anchor.
        textViewLayouLayoutParams.addRule(14, -1);
        TextView titleText = new TextView(context_in);
        titleText.setLayoutParams(textViewLayouLayoutParams);
        titleText.setId(LayoutId.SET_PWD_TITLE_ID.ordinal());
        titleText.setGravity(17);
        titleText.setTextSize(1, TextSizes.titleSize);
        // -13421773 is 0xFF333333, an opaque dark grey.
        titleText.setTextColor(-13421773);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setText(StringRes.getString(StringRes.StringKey.reg_phone_success));
        titleText.setCompoundDrawablePadding(RequestParams.dipToPx(context_in, 5.0f));
        // Puts a themed drawable in the left compound slot only.
        this.themeManager.setCompoundDrawables(titleText, 1073741868, 0, 0, 0);
        return titleText;
    }

    private TextView createAccountView(Context context_in) {
        LayoutParams accountViewLayouLayoutParams = new LayoutParams(-1, -2);
        accountViewLayouLayoutParams.topMargin = RequestParams.dipToPx(context_in, 16.0f);
        accountViewLayouLayoutParams.addRule(3, LayoutId.SET_PWD_TITLE_ID.ordinal());
        this.accountText = new TextView(context_in);
        this.accountText.setLayoutParams(accountViewLayouLayoutParams);
        this.accountText.setId(LayoutId.SET_PWD_ACCOUNT_ID.ordinal());
        this.accountText.setGravity(16);
        // Starts as the bare label. fillData appends the phone number when one is given.
        this.accountText.setText(StringRes.getString(StringRes.StringKey.reg_phone_account));
        this.accountText.setTextColor(-16777216);
        return this.accountText;
    }

    private TextView createTempPwdView(Context context_in) {
        LayoutParams tempPwdtextViewLayouLayoutParams = new LayoutParams(-1, -2);
        tempPwdtextViewLayouLayoutParams.topMargin = RequestParams.dipToPx(context_in, 16.0f);
        tempPwdtextViewLayouLayoutParams.addRule(3, LayoutId.SET_PWD_ACCOUNT_ID.ordinal());
        this.pwdText = new TextView(context_in);
        this.pwdText.setLayoutParams(tempPwdtextViewLayouLayoutParams);
        this.pwdText.setId(LayoutId.SET_PWD_TEMP_PWD_ID.ordinal());
        this.pwdText.setGravity(16);
        // Starts as the bare label. fillData appends the temporary password when one is given.
        this.pwdText.setText(StringRes.getString(StringRes.StringKey.reg_phone_pwd));
        this.pwdText.setTextColor(-16777216);
        return this.pwdText;
    }

    private TextView createTipsView(Context context_in) {
        LayoutParams tiplayoutParams = new LayoutParams(-1, -2);
        tiplayoutParams.topMargin = RequestParams.dipToPx(context_in, 16.0f);
        // The 8dp bottom margin leaves a gap above the input row anchored below this view.
        tiplayoutParams.bottomMargin = RequestParams.dipToPx(context_in, 8.0f);
        tiplayoutParams.addRule(3, LayoutId.SET_PWD_TEMP_PWD_ID.ordinal());
        TextView tv_input_setPwd_tip = new TextView(context_in);
        tv_input_setPwd_tip.setLayoutParams(tiplayoutParams);
        tv_input_setPwd_tip.setId(LayoutId.SET_PWD_TIPS_ID.ordinal());
        tv_input_setPwd_tip.setGravity(16);
        tv_input_setPwd_tip.setText(StringRes.getString(StringRes.StringKey.reg_phone_set_pwd_tip));
        tv_input_setPwd_tip.setTextColor(Color.parseColor("#666666"));
        return tv_input_setPwd_tip;
    }

    private LinearLayout createPwdInputRow(final Context context_in) {
        // The row is a fixed 47dp tall, the same height as the confirm button.
        LayoutParams linearLayoutParams = new LayoutParams(-1, RequestParams.dipToPx(context_in, 47.0f));
        linearLayoutParams.addRule(3, LayoutId.SET_PWD_TIPS_ID.ordinal());
        LinearLayout tempPwdlinearLayout = new LinearLayout(context_in);
        tempPwdlinearLayout.setLayoutParams(linearLayoutParams);
        tempPwdlinearLayout.setId(LayoutId.SET_PWD_VIEW_ID.ordinal());
        // Width 0 with weight 1 lets the edit box take whatever width the label and the 20dp clear
        // icon leave over.
        LinearLayout.LayoutParams pwdEditLp = new LinearLayout.LayoutParams(0, -2);
        pwdEditLp.weight = 1.0f;
        LinearLayout.LayoutParams tipTempLp = new LinearLayout.LayoutParams(-2, -2);
        tempPwdlinearLayout.setOrientation(0);
        tempPwdlinearLayout.setBackgroundDrawable(BackgroundDrawables.getBackgroundDrawable(this.activity));
        tempPwdlinearLayout.setPadding(RequestParams.dipToPx(context_in, 5.0f), 0, RequestParams.dipToPx(context_in, 8.0f), 0);
        tempPwdlinearLayout.setGravity(16);
        TextView tv_reg_pwd_tip = new TextView(context_in);
        tv_reg_pwd_tip.setTextColor(-16777216);
        tv_reg_pwd_tip.setText(StringRes.getString(StringRes.StringKey.pay_login_user_pwd_tip));
        tv_reg_pwd_tip.setTextSize(1, TextSizes.contentSize);
        tempPwdlinearLayout.addView(tv_reg_pwd_tip, tipTempLp);
        this.pwdEdit = new CustEditText(context_in);
        this.pwdEdit.setTextColor(-16777216);
        this.pwdEdit.setSingleLine(true);
        this.pwdEdit.setHintTextColor(-3355444);
        // The hint is formatted with the same 6 and 20 bounds that submit enforces.
        this.pwdEdit.setHint(String.format(StringRes.getString(StringRes.StringKey.reg_pwd_hint), new Object[]{Integer.valueOf(6), Integer.valueOf(20)}));
        this.pwdEdit.setTextSize(1, TextSizes.contentSize);
        this.pwdEdit.setBackgroundColor(0);
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so the typed
        // characters are masked.
        this.pwdEdit.setInputType(129);
        this.pwdEdit.setPadding(RequestParams.dipToPx(this.activity, 10.0f), 0, 0, 0);
        // 6 is IME_ACTION_DONE, which makes the soft keyboard show a Done key.
        this.pwdEdit.setImeOptions(6);
        this.pwdEdit.prepareEditorActionListener();
        this.pwdEdit.enableEditorActionListener();
        this.pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only Done (6) and the unspecified action 0, which a hardware Enter key
                // produces. Any other action returns false and falls through to default handling.
                if (actionId != 6 && actionId != 0) {
                    return false;
                }
                // The soft keyboard's Done key passes a null event. A key press arrives as a down
                // then an up event, so only the up event (action 1) submits, avoiding a double
                // request. With an empty field nothing happens here, whereas the button on an
                // empty field logs in with the temporary password.
                if ((null == event || event.getAction() == 1) && !TextUtils.isEmpty(SetPasswordDialog.this.pwdEdit.getText().toString())) {
                    SetPasswordDialog.this.submit();
                }
                // Returning true consumes the action even when nothing was submitted.
                return true;
            }
        });
        this.pwdEdit.prepareFocusChangeListener();
        this.pwdEdit.enableFocusChangeListener();
        this.pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View tv1, boolean bool_in) {
                if (bool_in) {
                    // Mode 4 is SOFT_INPUT_STATE_ALWAYS_VISIBLE. The keyboard is then requested
                    // explicitly with flag 1, SHOW_IMPLICIT.
                    SetPasswordDialog.this.activity.getWindow().setSoftInputMode(4);
                    InputMethodManager imm = (InputMethodManager) context_in.getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(SetPasswordDialog.this.pwdEdit, 1);
                    }
                }
            }
        });
        tempPwdlinearLayout.addView(this.pwdEdit, pwdEditLp);
        final ImageView iv_cross = new ImageView(context_in);
        this.themeManager.loadImageView(iv_cross, 1073741836);
        // The clear icon starts as GONE and is shown by the text watcher only once the field holds
        // text.
        iv_cross.setVisibility(8);
        iv_cross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text re-runs the watcher, which hides this icon and restores the
                // button label. hideTip also removes any tip still showing.
                SetPasswordDialog.this.pwdEdit.setText("");
                SetPasswordDialog.this.hideTip();
            }
        });
        tempPwdlinearLayout.addView(iv_cross, new LinearLayout.LayoutParams(RequestParams.dipToPx(context_in, 20.0f), RequestParams.dipToPx(context_in, 20.0f)));
        // Caps typed or pasted text at 20 characters.
        InputFilter[] pwdfilter = new InputFilter[]{new InputFilter.LengthFilter(20)};
        this.pwdEdit.setFilters(pwdfilter);
        this.pwdEdit.prepareTextChangedListener();
        this.pwdEdit.enableTextChangedListener();
        this.pwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start_in, int before_in, int count_in) {
                // Drops a check still queued from the previous keystroke, so only the latest text
                // gets measured.
                SetPasswordDialog.this.handler.removeMessages(101);
                if (TextUtils.isEmpty(s)) {
                    iv_cross.setVisibility(8);
                    SetPasswordDialog.this.confirmButton.setText(StringRes.getString(StringRes.StringKey.reg_start_game));
                    return;
                }
                // The message carries the CharSequence itself, and the handler measures its length
                // when it runs. For example, typing "abc" (length 3) queues message 101;
                // afterTextChanged leaves it queued because 3 is below 6, and the handler then
                // shows the too-short tip.
                Message message = SetPasswordDialog.this.handler.obtainMessage(101, s);
                SetPasswordDialog.this.handler.sendMessage(message);
                iv_cross.setVisibility(0);
                // A non-empty field switches the label to the set-password variant. submit treats
                // a non-empty field as a request to change the password.
                SetPasswordDialog.this.confirmButton.setText(StringRes.getString(StringRes.StringKey.reg_setpwd_start_game));
            }

            public void beforeTextChanged(CharSequence s, int start_in, int count_in, int after_in) {
            }

            public void afterTextChanged(Editable s) {
                // For empty text or a length from 6 to 20, this cancels the message that
                // onTextChanged just queued (sendMessage only enqueues it, so it has not run yet)
                // and removes any tip. For example, "abcdef" (length 6) never shows a tip.
                if (TextUtils.isEmpty(s) || (s.length() <= 20 && s.length() >= 6)) {
                    SetPasswordDialog.this.handler.removeMessages(101);
                    SetPasswordDialog.this.hideTip();
                }
                if (!TextUtils.isEmpty(s)) {
                    // When trimNonAsciiSuffix returns non-null, the field's text is replaced and
                    // the cursor moved to the end. setText re-enters this watcher with the new
                    // text.
                    Editable e = InputValidator.trimNonAsciiSuffix(s);
                    if (e != null) {
                        SetPasswordDialog.this.pwdEdit.setText(e);
                        SetPasswordDialog.this.pwdEdit.setSelection(e.length());
                    }
                }
            }
        });
        return tempPwdlinearLayout;
    }

    private LinearLayout createButtonRow(Context context_in) {
        LayoutParams linearLayoutParams = new LayoutParams(-1, -2);
        linearLayoutParams.addRule(3, LayoutId.SET_PWD_VIEW_ID.ordinal());
        linearLayoutParams.topMargin = RequestParams.dipToPx(context_in, 16.0f);
        LinearLayout linearLayout = new LinearLayout(context_in);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(17);
        this.confirmButton = new CustButton(context_in);
        // No other view here anchors to this id.
        this.confirmButton.setId(LayoutId.I_KNOW_VIEW_ID.ordinal());
        this.confirmButton.setLayoutParams(new LinearLayout.LayoutParams(-1, RequestParams.dipToPx(this.activity, 47.0f)));
        this.confirmButton.setGravity(17);
        this.confirmButton.setTextColor(-1);
        this.confirmButton.setText(StringRes.getString(StringRes.StringKey.reg_start_game));
        this.confirmButton.prepareClickListener();
        this.confirmButton.enableClickListener();
        this.confirmButton.setOnClickListener(this.clickListener);
        // Loads the button's background states from theme ids.
        this.themeManager.loadViewBackgroundState(this.confirmButton, -1073741787, -1073741786, -1073741786);
        linearLayout.addView(this.confirmButton);
        return linearLayout;
    }

    /**
     * Builds the tip container only on the first call. Later calls just replace the text of its
     * child with id 10001, so at most one tip exists until hideTip removes it.
     */
    private void showTip(final String tip_in) {
        if (this.tipView != null) {
            ((TextView) this.tipView.findViewById(10001)).setText(tip_in);
            return;
        }
        RelativeLayout tipLayout = new RelativeLayout(this.activity);
        LayoutParams linearLayoutParams = new LayoutParams(-2, -2);
        // Rule 2 (ABOVE) places the tip directly above the password input row.
        linearLayoutParams.addRule(2, LayoutId.SET_PWD_VIEW_ID.ordinal());
        this.contentLayout.addView(tipLayout, linearLayoutParams);
        final TextView tip = new TextView(this.activity);
        tip.setId(10001);
        tip.setText(tip_in);
        tip.setTextColor(Color.parseColor("#e46052"));
        this.themeManager.loadViewBackground(tip, -1073741772);
        // Padding here is 4 raw pixels, not converted from dp like the other sizes.
        tip.setPadding(4, 0, 4, 0);
        tip.setTextSize(1, TextSizes.tipSize);
        tipLayout.addView(tip, new LayoutParams(-2, -2));
        // The tip starts INVISIBLE. The posted runnable makes it VISIBLE on a later pass of the UI
        // thread.
        tip.setVisibility(4);
        tip.post(new Runnable() {
            public void run() {
                tip.setVisibility(0);
            }
        });
        // Stores the container rather than the TextView. findViewById on it locates the child with
        // id 10001.
        this.tipView = tipLayout;
    }

    /**
     * Removing the view and nulling the field makes the next showTip build a fresh container.
     */
    private void hideTip() {
        if (this.tipView != null) {
            this.contentLayout.removeView(this.tipView);
            this.tipView = null;
        }
    }

    /**
     * Does nothing unless checkNetwork returns true. An empty field logs in with the temporary
     * credentials; otherwise the new password is validated and sent.
     */
    private void submit() {
        if (RequestParams.checkNetwork(this.activity, StringRes.getString(StringRes.StringKey.network_not_connected), this.title)) {
            final String password = this.pwdEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                // No new password entered: log in with the temporary one
                RequestParams.hideKeyboard(this.activity);
                // Passes result code 2 with login_type "4", the phone number and the temporary
                // password, all taken from the last fillData.
                Map<String, String> dataMap = new HashMap();
                dataMap.put("login_name", this.loginName);
                dataMap.put("login_pwd", this.loginPassword);
                dataMap.put("login_type", "4");
                dataMap.put("is_local_phone_account", "true");
                this.resultListener.onResult(2, dataMap);
                return;
            }
            // Checks run in order: too short, then too long, then weak. The first failure
            // refocuses the field and shows a tip, and no request is sent. For example, "12345"
            // (length 5) gets the too-short tip.
            if (password.length() < 6) {
                this.pwdEdit.requestFocus();
                showTip(String.format(StringRes.getString(StringRes.StringKey.reg_pwd_too_short), new Object[]{Integer.valueOf(6)}));
            } else if (password.length() > 20) {
                this.pwdEdit.requestFocus();
                showTip(String.format(StringRes.getString(StringRes.StringKey.reg_pwd_too_long), new Object[]{Integer.valueOf(20)}));
            } else if (InputValidator.isWeakPassword(password)) {
                this.pwdEdit.requestFocus();
                showTip(StringRes.getString(StringRes.StringKey.reg_pwd_poor));
            } else {
                RequestParams.hideKeyboard(this.activity);
                this.progress.show(StringRes.getString(StringRes.StringKey.reg_set_pwd_process));
                // doInBackground runs on a worker thread, and any exception becomes null, which
                // onPostExecute treats as failure. password is final so the task can capture the
                // value checked above.
                new AsyncTask<Void, Void, String>() {
                    protected String doInBackground(Void... params) {
                        try {
                            return HttpServerAgent.fetchResult(SetPasswordDialog.this.activity, InputValidator.getModifyPwdUrl(SetPasswordDialog.this.activity, SetPasswordDialog.this.loginName, SetPasswordDialog.this.loginPassword, password, IntentExtras.getFrom(SetPasswordDialog.this.intent)), null);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    // Runs on the UI thread. The progress is dismissed first for every outcome.
                    protected void onPostExecute(String result) {
                        SetPasswordDialog.this.progress.dismiss();
                        // A null or empty response clears the field and shows the generic failure
                        // toast.
                        if (TextUtils.isEmpty(result)) {
                            SetPasswordDialog.this.pwdEdit.setText("");
                            ToastUtil.show(SetPasswordDialog.this.activity, StringRes.getString(StringRes.StringKey.reg_set_pwd_fail), 1, 80);
                            return;
                        }
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            Logger.d("SetPasswordDialog", new Object[]{"modify pwd----HttpServerAgent=" + resultObj});
                            // getInt throws if errno is missing or not numeric, which lands in the
                            // catch below with the generic failure message.
                            int errno = resultObj.getInt("errno");
                            String errmsg = resultObj.optString("errmsg");
                            // errno 0 means success. The callback then gets the new password in
                            // place of the temporary one.
                            if (errno == 0) {
                                Map<String, String> dataMap = new HashMap();
                                dataMap.put("login_name", SetPasswordDialog.this.loginName);
                                dataMap.put("login_pwd", password);
                                dataMap.put("login_type", "4");
                                dataMap.put("is_local_phone_account", "true");
                                SetPasswordDialog.this.resultListener.onResult(2, dataMap);
                                return;
                            }
                            SetPasswordDialog.this.pwdEdit.setText("");
                            // Shows the server's errmsg when it is non-empty, otherwise the
                            // generic failure text.
                            if (TextUtils.isEmpty(errmsg)) {
                                errmsg = StringRes.getString(StringRes.StringKey.reg_set_pwd_fail);
                            }
                            ToastUtil.show(SetPasswordDialog.this.activity, errmsg, 1, 80);
                        } catch (Exception e) {
                            SetPasswordDialog.this.pwdEdit.setText("");
                            ToastUtil.show(SetPasswordDialog.this.activity, StringRes.getString(StringRes.StringKey.reg_set_pwd_fail), 1, 80);
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

    /**
     * Hides the keyboard, shows the panel and reloads its data. A null map leaves both credentials
     * null.
     */
    public void show(Map map) {
        RequestParams.hideKeyboard(this.activity);
        setVisibility(0);
        fillData(map);
    }

    @Override
    public void hide() {
        // Hiding dismisses the progress but does not cancel a running request, so onPostExecute
        // can still fire afterwards.
        setVisibility(8);
        if (this.progress != null) {
            this.progress.dismiss();
        }
    }

    /**
     * Resets the button label, tip, labels and credentials before reading the keys
     * mobile_phone_number and mobile_password. Each label gets a value appended only when its
     * value is non-null. The text already typed in the password field is left as is.
     */
    public void fillData(Map dataMap) {
        this.confirmButton.setText(StringRes.getString(StringRes.StringKey.reg_start_game));
        hideTip();
        this.accountText.setText(StringRes.getString(StringRes.StringKey.reg_phone_account));
        this.pwdText.setText(StringRes.getString(StringRes.StringKey.reg_phone_pwd));
        this.loginName = null;
        this.loginPassword = null;
        if (dataMap != null) {
            this.loginName = (String) dataMap.get("mobile_phone_number");
            this.loginPassword = (String) dataMap.get("mobile_password");
            if (this.loginName != null) {
                this.accountText.setText(StringRes.getString(StringRes.StringKey.reg_phone_account) + this.loginName);
            }
            if (this.loginPassword != null) {
                this.pwdText.setText(StringRes.getString(StringRes.StringKey.reg_phone_pwd) + this.loginPassword);
            }
        }
    }

    @Override
    public void showView() {
        // Only makes the panel visible again, without reloading data or hiding the keyboard as
        // show does.
        setVisibility(0);
    }

    // Shows a length tip for the typed password
    private static class PasswordHandler extends Handler {
        /**
         * Holds a strong reference to the dialog for as long as the handler lives.
         */
        private SetPasswordDialog dialog;

        public PasswordHandler(SetPasswordDialog aDialog) {
            this.dialog = aDialog;
        }

        /**
         * Acts only on message 101, measuring the text's length when the message is handled. A
         * length of 3 shows pwdErrorMessages[1] and a length of 21 shows pwdErrorMessages[0]. Any
         * length from 6 to 20 shows nothing.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                int len = String.valueOf(msg.obj).length();
                if (len > 20) {
                    this.dialog.showTip(SetPasswordDialog.pwdErrorMessages[0]);
                } else if (len < 6) {
                    this.dialog.showTip(SetPasswordDialog.pwdErrorMessages[1]);
                }
            }
        }
    }
}
