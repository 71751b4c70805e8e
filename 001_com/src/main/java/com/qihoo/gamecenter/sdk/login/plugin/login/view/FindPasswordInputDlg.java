/*
 * Shows a password-recovery form that asks for an account name or an 11-digit phone number, then
 * asks the server where to send a recovery code. submit checks the input locally and then fetches
 * an account-check response on a background task. If the response holds a secure phone number,
 * AccountChecker makes a second request, and on success the listener gets action 11 with the
 * number and the typed account. With no number, a framed web page takes over recovery; errors
 * appear as a red tip above the input field. The mutable state tipView, phoneMode and phoneNumber
 * is shared between the input listeners, the tip methods and the request callbacks.
 * setManualLoginProgress must be called before the first submit.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.sms.AccountChecker;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.sms.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.gamecenter.sdk.login.plugin.url.UrlBuilder;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports back through DialogCallback.onAction: code 2 when the back arrow is tapped and code 11
 * when the phone step succeeds. The DialogContract methods hide and display let the host switch
 * this panel on and off.
 */
public class FindPasswordInputDlg extends RelativeLayout implements DialogContract {

    private Activity activity;
    private DrawableLoader skinHelper;
    /**
     * Passed to the network check and to AccountChecker so they know which caller they act for.
     */
    private String callerTag;
    /**
     * Holds the container of the red error tip, or null when no tip is shown. showTip creates it
     * once and after that only changes its text, and hideTip removes it again.
     */
    private View tipView;
    private Intent intent;
    private DialogCallback listener;
    private RelativeLayout contentLayout;
    /**
     * submit calls show and dismiss on this without a null check, so it must be set before the
     * first submit. hide does check it for null.
     */
    private ManualLoginProgress progress;
    private ImageView backButton;
    private TextView firstTipView;
    private TextView secondTipView;
    private CustEditText accountInput;
    private CustButton confirmButton;
    /**
     * submit clears this before each request, and handleResult fills it from the server reply.
     * Whether it is empty decides whether the second, phone-based request runs.
     */
    private String phoneNumber;
    /**
     * Records which text the first tip shows. updateFirstTip compares against it so that repeated
     * calls with the same mode do nothing.
     */
    private boolean phoneMode = false;

    /**
     * One listener serves both the confirm button and the back arrow and tells them apart by view
     * identity. Back sends action 2 with no data, and nothing happens if no listener was given.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmButton == v) {
                submit();
            } else if (backButton == v) {
                if (null != listener) {
                    listener.onAction(2, null);
                }
            }
        }
    };

    /**
     * The shortest name that checkUsername and isRegisterableName accept. submit enforces its own
     * limit of 2 separately, with a literal.
     */
    private static int minUsernameLength = 2;

    /**
     * The whole view tree is built here, so every view field is non-null once the constructor
     * returns. Only progress stays unset.
     */
    public FindPasswordInputDlg(Activity activity, String tag, Intent intent, DialogCallback listener) {
        super(activity);
        this.activity = activity;
        this.callerTag = tag;
        this.intent = intent;
        this.listener = listener;
        // Every background and image in initLayout comes from this loader, so it has to be
        // obtained before the layout is built.
        skinHelper = DrawableLoader.getInstance(this.activity);
        initLayout();
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.progress = progress;
    }

    private void initLayout() {
        this.setBackgroundDrawable(skinHelper.getDrawable(-1073741793));
        // The panel has a fixed width of 320dp and takes as much height as its content needs.
        this.setLayoutParams(new LayoutParams(RequestParams.dpToPx(activity, 320), LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
        buildLayout(activity);
    }

    /**
     * Each child of contentLayout is placed BELOW the one before it through the ids that the
     * create methods set. Those ids come from LayoutId ordinals and must not collide inside
     * contentLayout.
     */
    private void buildLayout(Context context) {
        // The same 16dp inset is used on all four sides of the content.
        int margin = RequestParams.dpToPx(context, 16);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(lp);
        this.addView(contentLayout);

        contentLayout.addView(createTitle(context));
        contentLayout.addView(createFirstTip(context));
        contentLayout.addView(createPhoneInput(context));
        contentLayout.addView(createSubmitButton(context));
        contentLayout.addView(createSecondTip(context));

        // The back arrow goes into the outer layout, not contentLayout, so it sits in the top-left
        // corner over the content margin. Because it is added last, it is drawn above the content.
        addView(createBackButton(context));
    }

    private View createBackButton(Context context) {
        LayoutParams lp = new LayoutParams(RequestParams.dpToPx(context, 20),
                RequestParams.dpToPx(context, 28));
        lp.addRule(RelativeLayout.ALIGN_LEFT, -1);
        lp.leftMargin = RequestParams.dpToPx(context, 12);
        lp.topMargin = RequestParams.dpToPx(context, 16);
        backButton = new ImageView(context);
        backButton.setLayoutParams(lp);
        backButton.setOnClickListener(clickListener);
        int pad = RequestParams.dpToPx(context, 4);
        backButton.setPadding(pad, pad, pad, pad);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Gives the arrow skin images that change with the view's state, so it changes look when
        // pressed.
        skinHelper.loadImageViewState(backButton, 1073741871, 1073741872,
                1073741872);
        return backButton;
    }

    private View createTitle(Context context) {
        LinearLayout ll = new LinearLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = RequestParams.dpToPx(context, 6);
        lp.bottomMargin = RequestParams.dpToPx(context, 15);
        ll.setLayoutParams(lp);
        // createFirstTip anchors itself under this id.
        ll.setId(LayoutId.FIND_PWD_INPUT_TITLE_ID.ordinal());
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView titleTxt = new TextView(context);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        titleTxt.setLayoutParams(lp3);
        titleTxt.setGravity(Gravity.CENTER);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        titleTxt.setTextColor(0xff333333);
        titleTxt.getPaint().setFakeBoldText(true);
        titleTxt.setText(StringRes.getString(StringRes.StringKey.findpwd_dlg_title));
        ll.addView(titleTxt);

        // divider
        ImageView divider = new ImageView(context);
        // The divider is 2 raw pixels tall, not 2dp, and spans the full width under the title.
        LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 2);
        dividerLP.topMargin = RequestParams.dpToPx(context, 15);
        divider.setLayoutParams(dividerLP);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        skinHelper.loadImageView(divider, 1073741873);

        ll.addView(divider);

        return ll;
    }

    private LinearLayout createFirstTip(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_INPUT_TITLE_ID.ordinal());
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(lp);
        ll.setId(LayoutId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.TOP);
        firstTipView = new TextView(context);
        firstTipView.setGravity(Gravity.CENTER_VERTICAL);
        firstTipView.setTextColor(Color.BLACK);
        firstTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        // force is true because phoneMode already starts as false. Without force, the early return
        // would leave the tip empty.
        updateFirstTip(false, true);
        ll.addView(firstTipView);
        return ll;
    }

    private LinearLayout createPhoneInput(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                RequestParams.dpToPx(context, 47));
        // showTip also uses this id to place the error tip just above the input box.
        lp.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
        lp.topMargin = RequestParams.dpToPx(context, 10);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(lp);
        ll.setId(LayoutId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
        // A width of 0 with weight 1 makes the edit field take all the space left between the
        // label and the clear button.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        lp1.weight = 1;
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundDrawable(BackgroundDrawables
                .createInputBackground(activity));
        ll.setPadding(RequestParams.dpToPx(context, 5), 0, 0, 0);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        TextView account = new TextView(context);
        account.setTextColor(Color.BLACK);
        account.setText(StringRes.getString(StringRes.StringKey.find_pwd_input_edit_txt));
        account.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        ll.addView(account, lp2);

        accountInput = new CustEditText(context);
        accountInput.setTextColor(Color.BLACK);
        accountInput.setSingleLine(true);
        accountInput.setHintTextColor(Color.LTGRAY);
        accountInput.setHint(StringRes.getString(StringRes.StringKey.find_pwd_input_edit_hint));
        accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        accountInput.setBackgroundColor(Color.TRANSPARENT);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        accountInput.setPadding(RequestParams.dpToPx(activity, 10), 0, 0, 0);
        accountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        accountInput.beginEditorActionSetup();
        accountInput.endEditorActionSetup();
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's Done action and IME_NULL, which a hardware Enter key
                // produces. The Enter key sends a down and an up event, and only the up event, or
                // a null event from the soft keyboard, submits. This avoids a double submit.
                // Returning true consumes both events, and an empty field submits nothing and
                // shows no tip.
                if ((EditorInfo.IME_ACTION_DONE == actionId) || (EditorInfo.IME_NULL == actionId)) {
                    if ((null == event) || (event.getAction() == KeyEvent.ACTION_UP)) {
                        String text = accountInput.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            submit();
                        }
                    }
                    return true;
                }
                return false;
            }

        });
        accountInput.beginFocusSetup();
        accountInput.endFocusSetup();

        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus, including the requestFocus in fillAccount, asks for the soft
                // keyboard to be shown. The input manager may be null, so it is checked first.
                if (hasFocus) {
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(accountInput,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        ll.addView(accountInput, lp1);
        final int marginClearBtn = RequestParams.dpToPx(context, 8);
        final ImageView clearBtn = new ImageView(context);
        skinHelper.loadImageView(clearBtn, 1073741836);
        // The clear button stays hidden until the field has text, and the TextWatcher below
        // switches it on and off.
        clearBtn.setVisibility(View.GONE);
        clearBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the field also removes any error tip so that a stale message is not
                // left showing.
                hideTip();
                accountInput.setText("");
            }
        });

        ll.addView(clearBtn, new LinearLayout.LayoutParams(
                RequestParams.dpToPx(context, 34),
                RequestParams.dpToPx(context, 34)));
        clearBtn.setPadding(marginClearBtn, marginClearBtn, marginClearBtn, marginClearBtn);
        accountInput.beginTextWatchSetup();
        accountInput.endTextWatchSetup();
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the field has text. For example, deleting the
                // last character hides it again.
                if (!TextUtils.isEmpty(s)) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing anything removes the error tip, and every edit resets the first tip to
                // its default text. updateFirstTip returns at once unless phoneMode is true, so
                // only the first edit after a not-found reply changes the text.
                if (!TextUtils.isEmpty(s)) {
                    hideTip();
                }
                updateFirstTip(false, false);
            }
        });
        return ll;
    }

    private LinearLayout createSubmitButton(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
        lp.topMargin = RequestParams.dpToPx(context, 16);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        // createSecondTip anchors itself under this id.
        ll.setId(LayoutId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
        confirmButton = new CustButton(context);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, RequestParams.dpToPx(activity, 47));
        confirmButton.setLayoutParams(lp1);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setText(StringRes.getString(StringRes.StringKey.find_pwd_input_btn_txt));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.button);
        confirmButton.beginClickSetup();
        confirmButton.endClickSetup();
        confirmButton.setOnClickListener(clickListener);
        skinHelper.loadViewBackgroundState(confirmButton, -1073741787, -1073741786, -1073741786);

        ll.addView(confirmButton);
        return ll;
    }

    private LinearLayout createSecondTip(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
        lp.topMargin = RequestParams.dpToPx(context, 16);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(lp);
        ll.setId(LayoutId.FIND_PWD_INPUT_SECOND_CHOICE_ID.ordinal());
        ll.setGravity(Gravity.TOP);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        secondTipView = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondTipView.setLayoutParams(llp);
        secondTipView.setGravity(Gravity.CENTER_VERTICAL);
        secondTipView.setTextColor(Color.BLACK);
        secondTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        SpannableString str = new SpannableString(StringRes.getString(StringRes.StringKey.find_pwd_input_tip2));
        // The LinkSpan set on this text recognises secondTipView in onClick and opens the web
        // recovery page for the current account.
        RequestParams.setClickableSpan(secondTipView, str, new LinkSpan(Color.BLACK, 1,
                -1), 9, 13, 8, 14);
        ll.addView(secondTipView);
        ll.setPadding(0, 0, 0, RequestParams.dpToPx(context, 10));
        return ll;
    }

    /**
     * If a tip already exists, only its text changes. Otherwise a new container is placed just
     * above the input box and stored in tipView, so repeated errors never stack up.
     */
    private void showTip(String text) {
        if (null != tipView) {
            // 10001 is the id given to the tip's TextView when it is first created below.
            TextView t = (TextView) tipView.findViewById(10001);
            t.setText(text);
            return;
        }

        RelativeLayout.LayoutParams lp = null;
        RelativeLayout tipLayout = new RelativeLayout(activity);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, LayoutId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
        // The negative margin of -14dp pulls the tip down so that it overlaps the top edge of the
        // input box.
        lp.bottomMargin = RequestParams.dpToPx(activity, -14);
        contentLayout.addView(tipLayout, lp);

        final TextView t = new TextView(activity);
        t.setId(10001);
        t.setText(text);
        t.setTextColor(Color.parseColor("#e46052"));
        skinHelper.loadViewBackground(t, -1073741772);
        t.setPadding(4, 0, 4, 0);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tip);
        lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLayout.addView(t, lp);
        // The text starts invisible and is made visible in a posted runnable, so it appears only
        // after the current message has finished, once the tip has been added and laid out.
        t.setVisibility(INVISIBLE);
        t.post(new Runnable() {
            @Override
            public void run() {
                t.setVisibility(VISIBLE);
            }
        });

        // Stored only after the whole tip is built, so the reuse path above always finds the 10001
        // child.
        tipView = tipLayout;
    }

    /**
     * Safe to call at any time: with no tip shown it does nothing.
     */
    private void hideTip() {
        if (null != tipView) {
            contentLayout.removeView(tipView);
            tipView = null;
        }
    }

    /**
     * Makes the panel visible, then resets the field and optionally prefills it from the map.
     */
    public void show(Map initedData) {
        setVisibility(View.VISIBLE);
        fillAccount(initedData);
    }

    /**
     * Besides hiding the panel, this closes any running progress and removes the error tip, so
     * none of them shows up again on the next show.
     */
    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (null != progress) {
            progress.dismiss();
        }
        hideTip();
    }

    /**
     * The field is cleared first so that text from an earlier visit never carries over. With the
     * key find_pwd_account holding "abc", the field gets "abc" and the cursor is placed at
     * position 3, the end. Clearing and refilling both run through the TextWatcher.
     */
    public void fillAccount(Map initedData) {
        accountInput.setText("");
        if (null != initedData) {
            String account = (String) initedData.get("find_pwd_account");
            if (!TextUtils.isEmpty(account)) {
                accountInput.setText(account);
                int pos = account.length();
                Selection.setSelection(accountInput.getText(), pos);
            }
        }
        accountInput.requestFocus();
    }

    private void submit() {
        // If the network check fails, the submit stops here before any validation or tip.
        if (!RequestParams.checkNetwork(activity, StringRes.getString(StringRes.StringKey.network_not_connected), callerTag)) {
            return;
        }

        final String accountStr = accountInput.getText().toString();
        // Cleared before validation, so a number left from an earlier submit cannot start the
        // phone step.
        phoneNumber = "";
        if (TextUtils.isEmpty(accountStr)) {
            showTip(StringRes.getString(StringRes.StringKey.serverret_account_empty));
            return;
        }

        // Any account must be 2 to 100 characters long. For example, "a" gets the length tip.
        if (accountStr.length() < 2 || accountStr.length() > 100) {
            showTip(StringRes.getString(StringRes.StringKey.serverret_account_length));
            return;
        }
        // Input made only of digits is treated as a phone number. It must be exactly 11 digits and
        // pass isPhoneNumber, so a 10-digit input gets the length tip.
        if (RequestParams.isAllDigits(accountStr)) {
            if (accountStr.length() != 11) {
                showTip(StringRes.getString(StringRes.StringKey.serverret_account_length));
                return;
            }

            if (!RequestParams.isPhoneNumber(accountStr)) {
                showTip(StringRes.getString(StringRes.StringKey.serverret_account_format_wronge));
                return;
            }
        } else {
            // Everything else goes through checkUsername, which shows its own tip when it rejects
            // the name.
            if (!checkUsername(accountStr)) {
                return;
            }
        }

        // The keyboard is hidden and the progress shown before the request starts. This relies on
        // progress having been set.
        RequestParams.hideSoftInput(activity);
        progress.show("");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String res = null;
                try {
                    String accountStr = accountInput.getText().toString();
                    // Builds the account-check URL from the typed account and the caller's from
                    // value in the intent. Any exception leaves res null, which handleResult
                    // treats as an empty reply.
                    String url = UrlBuilder.buildAccountCheckUrl(activity, accountStr, "", IntentExtras.getFrom(intent));
                    res = HttpServerAgent.fetchResult(activity, url, null);
                } catch (Exception e) {
                }
                return res;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, so handleResult may update views and the
                // tip.
                handleResult(result);
            }

            private void handleResult(String result) {
                String errmsg = "";
                // A null or empty reply skips parsing. Then errmsg and phoneNumber both stay
                // empty, so the final branch just dismisses the progress and shows no tip.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int errno = obj.getInt("errno");
                        // A reply with errno 0 is read as data.secmobile.number, and each level is
                        // re-parsed from its string form. For example,
                        // {"errno":0,"data":{"secmobile":{"number":"x"}}} sets phoneNumber to "x".
                        // A missing key throws and ends up in the catch below.
                        if (0 == errno) {
                            errmsg = "";
                            String data = obj.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                String sns = new JSONObject(data).getString("secmobile");
                                if (!TextUtils.isEmpty(sns)) {
                                    JSONObject secmobile = new JSONObject(sns);
                                    phoneNumber = secmobile.getString("number");
                                }
                            }
                            // Success without a number hands recovery to the web page for this
                            // account and returns, so the phone step is skipped.
                            if (TextUtils.isEmpty(phoneNumber)) {
                                //get no phone number, web change pwd.
                                progress.dismiss();
                                String accountStr = accountInput.getText().toString();
                                String url = LoginUrlBuilder.buildFindPwdUrl(activity, accountStr);
                                RequestParams.callFramedWebView(activity, url, new IDispatcherCallback() {
                                    @Override
                                    public void onFinished(String data) {
                                        Logger.debug("FindPasswordInputDlg", "callFramedWebView finished: ", data);
                                    }
                                });
                                return;
                            }
                        } else {
                            progress.dismiss();
                            // When the account is not found, a non-digit name switches the first
                            // tip to its phoneMode text and returns without a red tip. An
                            // all-digit account falls through to the mapped error message.
                            if (1036 == errno) {
                                //account not exist.
                                final String accountStr = accountInput.getText().toString();

                                if (RequestParams.isAllDigits(accountStr)) {
                                } else {
                                    updateFirstTip(true, false);
                                    return;
                                }
                            }
                            // optString gives an empty string when errmsg is missing.
                            // mapErrorMessage prefers a local string for known codes, and if the
                            // final message is empty, no tip is shown.
                            String serverMsg = obj.optString("errmsg");
                            String customMsg = mapErrorMessage(errno, serverMsg);
                            if (!TextUtils.isEmpty(customMsg)) {
                                errmsg = customMsg;
                            }
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed shows a short io_exception toast instead
                        // of a tip. It then continues to the final branch, which dismisses the
                        // progress.
                        Logger.error("FindPasswordInputDlg", "find pwd res error!", e);
                        errmsg = "";
                        ToastUtil.showToast(activity,
                                StringRes.getString(StringRes.StringKey.io_exception),
                                Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    }
                }
                // With a number, the progress stays on until AccountChecker answers, and that
                // callback dismisses it.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    AccountChecker checker = new AccountChecker(activity, callerTag);
                    checker.send(phoneNumber, AccountChecker.SendMode.AccountExist, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            progress.dismiss();
                            try {
                                JSONObject obj = new JSONObject(response);
                                int errno = obj.getInt("errno");
                                // errno 0 hands the phone number and typed account to the listener
                                // as action 11. The listener is not null-checked here.
                                if (0 == errno) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("phone_number", phoneNumber);
                                    params.put("login_account", accountInput.getText().toString());
                                    listener.onAction(11, params);
                                } else {
                                    // A non-zero reply must carry errmsg, which becomes the tip.
                                    // If it is missing, the read throws and the toast is shown
                                    // instead.
                                    String errmsg = obj.getString("errmsg");
                                    showTip(errmsg);
                                }
                            } catch (Exception e) {
                                Logger.error("FindPasswordInputDlg", "find pwd res2 error!", e);
                                ToastUtil.showToast(activity,
                                        StringRes.getString(
                                                StringRes.StringKey.io_exception),
                                        Toast.LENGTH_SHORT, Gravity.BOTTOM);
                            }
                        }
                    });
                } else  {
                    // Reached on an empty reply, a parse error or a server error. Each of these
                    // shows at most the prepared message.
                    progress.dismiss();
                    if (!TextUtils.isEmpty(errmsg)) {
                        showTip(errmsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Tells the listener it is leaving, then starts the same activity class again with the
     * original extras plus a registration function code and the typed name. The result comes back
     * with request code 102, and a statistics event is recorded.
     */
    private void openRegister(String nameStr) {
        listener.onLeave();
        Intent intent = new Intent(this.activity, this.activity.getClass());
        intent.putExtras(this.intent.getExtras());
        intent.putExtra("function_code", 259);
        intent.putExtra("register_name", nameStr);
        intent.putExtra("callback_id", 0);
        intent.putExtra("is_in_sdk_call", true);
        activity.startActivityForResult(intent, 102);
        QHStatDo.event("360sdk_login_reg_ui_show", null);
    }

    private void updateFirstTip(boolean phoneMode, boolean force) {
        // Without force, the call does nothing unless the mode changes. For example, every
        // TextWatcher call with false is skipped while phoneMode is already false.
        if (!force && this.phoneMode == phoneMode) {
            return;
        }
        this.phoneMode = phoneMode;

        if (phoneMode) {
            String accountStr = accountInput.getText().toString();
            // In phoneMode, a registerable name gets the variant of the tip with a clickable
            // register link. Any other name gets a plain variant.
            if (isRegisterableName(accountStr)) {
                SpannableString str = new SpannableString(StringRes.getString(StringRes.StringKey.find_pwd_input_tip1_2));
                RequestParams.setClickableSpan(firstTipView, str, new LinkSpan(Color.BLACK, 1, -1), 12, 16, 11, 17);
            } else {
                firstTipView.setText(StringRes.getString(StringRes.StringKey.find_pwd_input_tip1_3));
            }
        } else {
            firstTipView.setText(StringRes.getString(StringRes.StringKey.find_pwd_input_tip1_1));
        }
    }

    /**
     * A single span class serves both tips. onClick decides which action to run from the view it
     * is given.
     */
    private class LinkSpan extends ClickSpan {
        private int color = Color.BLACK;

        public LinkSpan(int color, int type, int flags) {
            super(type, flags);
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            // Tapping the second tip checks the network and then opens the web recovery page for
            // whatever is in the field.
            if (secondTipView == v) {
                if (!RequestParams.checkNetwork(activity, StringRes.getString(StringRes.StringKey.network_not_connected), callerTag)) {
                    Logger.debug("FindPasswordInputDlg", "net work inavailable return");
                    return;
                }

                final String accountStr = accountInput.getText().toString();
                String url = LoginUrlBuilder.buildFindPwdUrl(activity, accountStr);
                RequestParams.callFramedWebView(activity, url, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        Logger.debug("FindPasswordInputDlg", "callFramedWebView finished: ", data);
                    }
                });
            } else if (firstTipView == v) {
                String t = accountInput.getText().toString();
                // The register action always receives a non-null name, even if an empty one.
                if (null == t) {
                    t = "";
                }
                openRegister(t);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the given color with no underline and a transparent background, so
            // it looks like the text around it.
            ds.setColor(color);
            ds.setUnderlineText(false);
            ds.bgColor = Color.TRANSPARENT;
        }
    }

    /**
     * Checks the user name and shows a tip when it is invalid: an e-mail address may have
     * up to 100 characters, any other name 2 to 14 characters without special characters.
     */
    private boolean checkUsername(final String name) {
        Logger.debug("FindPasswordInputDlg", "to check username +++++++ " + name);
        if (TextUtils.isEmpty(name)) {
            showTip(StringRes.getString(StringRes.StringKey.reg_name_empty));
            return false;
        }

        // With the minimum of 2, "a" gets the too-short tip, with 2 filled into the format string.
        if (name.length() < minUsernameLength) {
            showTip(
                    String.format(
                            StringRes.getString(StringRes.StringKey.reg_name_too_short),
                            minUsernameLength));
            return false;
        }

        if (InputValidator.isEmailAddress(name)) {
            if (name.length() > 100) {
                showTip(
                        String.format(StringRes.getString(
                                StringRes.StringKey.reg_mail_too_long), 100));
                return false;
            }
        } else {
            int length = 0;
            // A name that is not an e-mail address is capped at 14 characters, a stricter limit
            // than the 100 that submit allows. A 15-character name gets the too-long tip.
            if (name.length() > 14) {
                showTip(String.format(
                        StringRes.getString(StringRes.StringKey.reg_name_too_long),
                        14));
                return false;
            }

            if (hasSpecialChar(name)) {
                showTip(StringRes.getString(StringRes.StringKey.reg_name_with_special));
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether the name could be registered as a new account.
     */
    private boolean isRegisterableName(final String name) {
        Logger.debug("FindPasswordInputDlg", "to check username for register +++++++ " + name);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (name.length() < minUsernameLength) {
            return false;
        }

        // A name made only of digits is never offered for registration. For example, "12345"
        // returns false.
        if (TextUtils.isDigitsOnly(name)) { //全数字
            return false;
        }

        if (name.toUpperCase(Locale.getDefault()).startsWith("")) {
            return false;
        }

        if (InputValidator.isEmailAddress(name)) {
            if (name.length() > 100) {
                return false;
            }
        } else {
            int length = 0;
            if (name.length() > 14) {
                return false;
            }

            // Outside e-mail addresses, this check requires the name to be alphanumeric.
            if (length == 0 && !InputValidator.isAlphanumeric(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on the first of eight listed characters. For example, "a&b" is rejected, while
     * "a_b" passes.
     */
    private boolean hasSpecialChar(String name) {
        char[] charArray = name.toCharArray();
        for (char c : charArray) {
            if (c=='=' || c=='%' || c=='<' || c=='>'
                    || c=='\'' || c=='"' || c=='&' || c=='^'){
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the server text with a local string for the listed error codes. Any other code
     * returns the server message unchanged, which may be empty.
     */
    private String mapErrorMessage(int errno, String errmsg) {
        String tomsg = errmsg;
        switch (errno) {
            case 1030:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_account_empty);
                break;
            case 1034:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_account_length);
                break;
            case 1036:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_account_not_exist);
                break;
            case 1090:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_pwd_set_toomuch_times);
                break;
            case 1350:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_smscode_empty);
                break;
            case 1351:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_smscode_wrong);
                break;
            case 1353:
                tomsg = StringRes
                        .getString(StringRes.StringKey.serverret_smscode_wrong_toomuch_times);
                break;
            default:
                break;
        }

        return tomsg;
    }

    @Override
    public void display() {
        setVisibility(View.VISIBLE);
    }
}
