/*
 * Shows a card for setting a new account password with an SMS code, without any login session.
 * show(params) supplies the phone number, login account and elapsed SMS wait, then starts a
 * countdown that keeps the refetch button disabled. submit() checks both fields locally, sends the
 * encoded password with the code in a background request, and on success hands the login name and
 * new password to the DialogCallback. Failures appear as a single error tip anchored above one of
 * the input rows. Call setManualLoginProgress and show(params) before the user can submit, or
 * submit has no progress view and no phone number.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPwdWithoutSmsCode
extends RelativeLayout
implements DialogContract {

	private static final String TAG = "ResetPwdWithoutSmsCode";
	private Activity activity;
	private CustEditText newPwdInput;
	private CustEditText smsCodeInput;
	private DrawableLoader skin;
	private CustButton startGameButton;
	/**
	 * Account passed to AccountChecker when the user asks for a fresh SMS code.
	 */
	private String account;
	/**
	 * Set only by show(params); while it is null, submit() returns without a message.
	 */
	private String phoneNumber;
	private CustButton refetchButton;
	/**
	 * Receives onResult(2, params) after a successful reset.
	 */
	private DialogCallback callback;
	/**
	 * Handler created on the constructing thread; each countdown tick is posted here.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left before the refetch button is enabled again; show(params) and a successful refetch
	 * reset it.
	 */
	private int countdown = 120;
	/**
	 * Container of the one error tip shown at a time, or null when none is shown.
	 */
	private View errorTip;
	private ManualLoginProgress progress;
	private Intent intent;
	private RelativeLayout contentLayout;
	/**
	 * Sent back as "login_name" after the password has been changed.
	 */
	private String loginAccount;

	public ResetPwdWithoutSmsCode(Activity paramActivity, String account, Intent intent, DialogCallback callback) {
		super(paramActivity);
		this.activity = paramActivity;
		this.account = account;
		this.intent = intent;
		this.callback = callback;
		// skin must be set before initView, because building the rows loads icons and backgrounds
		// from it.
		this.skin = DrawableLoader.getInstance(this.activity);
		initView();
	}
	
	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * params is a raw map; a missing key leaves the matching field null.
	 */
	public void show(Map params) {
		setVisibility(View.VISIBLE);
		phoneNumber = (String) params.get("phone_number");
		String waitCostCount = (String) params.get("sms_wait_cost");
		loginAccount = (String) params.get("login_account");
		
		// The refetch wait is 120 seconds less the seconds already spent. For example, "30" gives
		// 90. A value that does not parse is treated as 0, so the wait stays 120. A cost of 120 or
		// more gives overTime ≤ 0, and the button is enabled at once.
		int overTime = 120;
		if (!TextUtils.isEmpty(waitCostCount)) {
			int waitCost = 0;
			try {
				waitCost = Integer.parseInt(waitCostCount);
			} catch (Exception e) {
			}
			if (waitCost > 0) {
				overTime -= waitCost;
			}
		}
		startCountdown(overTime);
		// Both fields are cleared on each show. Moving focus to the code field fires its focus
		// listener, which raises the keyboard.
		newPwdInput.setText("");
		smsCodeInput.setText("");
		smsCodeInput.requestFocus();
	}

	@Override
	public void hide() {
		// Removes the progress view and any error tip, so the next show starts without a stale
		// message.
		setVisibility(View.GONE);
		if (progress != null) {
			progress.hide();
		}
		hideError();
	}

	private void initView() {
		setBackgroundDrawable(skin.getDrawable(-1073741793));
		// Fixed width of 320dp, converted to pixels; the height wraps the content.
		setLayoutParams(new RelativeLayout.LayoutParams(RequestParams.dipToPx(this.activity, 320.0F), -2));
		setGravity(Gravity.CENTER);
		buildContent(this.activity);
	}

	private void buildContent(Context context) {
		int marginOutside = RequestParams.dipToPx(context, 16.0F);

		// The content fills the card width, inset 16dp on every side.
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
		contentParams.leftMargin = marginOutside;
		contentParams.rightMargin = marginOutside;
		contentParams.topMargin = marginOutside;
		contentParams.bottomMargin = marginOutside;
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(contentParams);
		addView(contentLayout);

		TextView title = createTitle(context);
		TextView smsSendedHint = createSentHint(context);
		LinearLayout smsCodeInputLayout = createSmsInput(context);
		LinearLayout newPwdInputLayout = createNewPwdInput(context);
		LinearLayout submitButtonLayout = createSubmitButton(context);

		// Add order does not set the position. Each child is placed BELOW the one before it by id:
		// title, sent hint, code row, password row, submit row. The ids are LayoutId ordinals.
		this.contentLayout.addView(title);
		this.contentLayout.addView(smsSendedHint);
		this.contentLayout.addView(smsCodeInputLayout);
		this.contentLayout.addView(newPwdInputLayout);
		this.contentLayout.addView(submitButtonLayout);
	}

	private TextView createTitle(Context context) {
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		// Rule 14 is CENTER_HORIZONTAL; -1 turns it on.
		titleParams.addRule(14, -1);
		titleParams.topMargin = RequestParams.dipToPx(context, 6.0F);
		titleParams.bottomMargin = RequestParams.dipToPx(context, 18.0F);

		TextView title = new TextView(context);
		title.setLayoutParams(titleParams);
		title.setId(LayoutId.RESET_PWD_TITLE_ID.ordinal());
		title.setGravity(Gravity.CENTER);
		title.setTextColor(-13421773);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		title.getPaint().setFakeBoldText(true);
		title.setText(StringRes.getString(StringKey.checkphone_resetpwd_dlg_title));
		return title;
	}

	private TextView createSentHint(Context context) {
		TextView smsSendedHint = new TextView(context);
		RelativeLayout.LayoutParams smsSendedParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Rule 3 is BELOW, so the hint sits under the title.
		smsSendedParams.addRule(3, LayoutId.RESET_PWD_TITLE_ID.ordinal());
		smsSendedHint.setLayoutParams(smsSendedParams);
		smsSendedHint.setId(LayoutId.RESET_PWD_SMS_SENDED_ID.ordinal());
		smsSendedHint.setGravity(Gravity.CENTER_VERTICAL);
		smsSendedHint.setText(StringRes.getString(StringKey.reset_pwd_sms_send));
		smsSendedHint.setTextColor(-16777216);
		smsSendedHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		return smsSendedHint;
	}

	/**
	 * Builds the code row and assigns smsCodeInput and refetchButton. The row holds a weighted
	 * input background, with the number field and its clear icon, followed by the 80dp refetch
	 * button.
	 */
	private LinearLayout createSmsInput(Context context) {
		RelativeLayout.LayoutParams smsCodeInputParams = new RelativeLayout.LayoutParams(-1,
				RequestParams.dipToPx(context, 47.0F));
		smsCodeInputParams.addRule(3, LayoutId.RESET_PWD_SMS_SENDED_ID.ordinal());
		smsCodeInputParams.topMargin = RequestParams.dipToPx(context, 14.0F);

		LinearLayout smsCodeInputLayout = new LinearLayout(context);
		smsCodeInputLayout.setLayoutParams(smsCodeInputParams);
		smsCodeInputLayout.setId(LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
		smsCodeInputLayout.setGravity(Gravity.CENTER_VERTICAL);
		smsCodeInputLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams editBgParams = new LinearLayout.LayoutParams(-1, -1);
		editBgParams.weight = 1.0F;
		editBgParams.rightMargin = RequestParams.dipToPx(context, 8.0F);
		LinearLayout editBgLayout = new LinearLayout(context);
		editBgLayout.setLayoutParams(editBgParams);

		// Width 0 with weight 1 lets the field take whatever the clear icon leaves.
		LinearLayout.LayoutParams smsCodeEditParams = new LinearLayout.LayoutParams(0, -2);
		smsCodeEditParams.weight = 1.0F;

		editBgLayout.setOrientation(LinearLayout.HORIZONTAL);
		editBgLayout.setBackgroundDrawable(BackgroundDrawables.createInputBackground(this.activity));
		editBgLayout.setPadding(RequestParams.dipToPx(context, 5.0F), 0, RequestParams.dipToPx(context, 8.0F), 0);
		editBgLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		smsCodeInput = new CustEditText(context);
		smsCodeInput.setTextColor(-16777216);
		smsCodeInput.setSingleLine(true);
		smsCodeInput.setHintTextColor(-3355444);
		smsCodeInput.setHint(StringRes.getString(StringKey.reset_pwd_sms_code_input_hint));
		smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		smsCodeInput.setBackgroundColor(0);
		// Digits only, which matches the numeric SMS code.
		smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsCodeInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, 0, 0);
		smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		smsCodeInput.prepareFocusListeners();
		smsCodeInput.attachFocusListeners();
		smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View paramView, boolean hasFocus) {
				if (!hasFocus)
					return;
				// Mode 4 is SOFT_INPUT_STATE_ALWAYS_VISIBLE and flag 1 is SHOW_IMPLICIT, so
				// focusing the field brings up the keyboard.
				ResetPwdWithoutSmsCode.this.activity.getWindow().setSoftInputMode(4);
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (null != inputManager) {
					inputManager.showSoftInput(ResetPwdWithoutSmsCode.this.smsCodeInput, 1);
				}
			}
		});

		editBgLayout.addView(smsCodeInput, smsCodeEditParams);

		ImageView editClearButton = new ImageView(context);
		this.skin.loadImageView(editClearButton, 1073741836);
		// The clear icon starts hidden. The watcher below shows it only while the field has text.
		editClearButton.setVisibility(View.GONE);
		editClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Clearing the code also removes any error tip.
				smsCodeInput.setText("");
				ResetPwdWithoutSmsCode.this.hideError();
			}
		});

		LinearLayout.LayoutParams smsCodeEditClearParams = new LinearLayout.LayoutParams(
				RequestParams.dipToPx(context, 20.0F), RequestParams.dipToPx(context, 20.0F));

		editBgLayout.addView(editClearButton, smsCodeEditClearParams);

		smsCodeInput.prepareTextWatchers();
		smsCodeInput.attachTextWatchers();
		smsCodeInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!(TextUtils.isEmpty(s))) {
					editClearButton.setVisibility(View.VISIBLE);
				} else {
					editClearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Typing any non-empty text dismisses the error tip. Deleting down to empty leaves it
			// in place.
			public void afterTextChanged(Editable paramEditable) {
				if (!(TextUtils.isEmpty(paramEditable)))
					ResetPwdWithoutSmsCode.this.hideError();
			}
		});

		smsCodeInputLayout.addView(editBgLayout);

		LinearLayout.LayoutParams refetchButtonLayoutParams = new LinearLayout.LayoutParams(
				RequestParams.dipToPx(context, 80.0F), -1);
		refetchButton = new CustButton(context);
		refetchButton.setLayoutParams(refetchButtonLayoutParams);
		// Gravity 17 is CENTER.
		refetchButton.setGravity(17);
		refetchButton.setTextColor(Color.parseColor("#BBB7B3"));
		refetchButton.setText(StringRes.getString(StringKey.reset_pwd_refetch_btn_txt));
		refetchButton.prepareClickListeners();
		refetchButton.attachClickListeners();
		// One shared listener handles both buttons and tells them apart by view identity.
		refetchButton.setOnClickListener(this.clickListener);

		refetchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
		refetchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);

		this.skin.loadViewBackgroundState(refetchButton, -1073741787, -1073741786, -1073741818);

		smsCodeInputLayout.addView(refetchButton);
		return smsCodeInputLayout;
	}

	/**
	 * Builds the password row and assigns newPwdInput. The row holds a label, the input field and
	 * a clear icon inside one input background.
	 */
	private LinearLayout createNewPwdInput(Context context) {
		RelativeLayout.LayoutParams newPwdInputParams = new RelativeLayout.LayoutParams(-1,
				RequestParams.dipToPx(context, 47.0F));
		newPwdInputParams.addRule(3, LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
		newPwdInputParams.topMargin = RequestParams.dipToPx(context, 14.0F);

		LinearLayout newPwdInputLayout = new LinearLayout(context);
		newPwdInputLayout.setLayoutParams(newPwdInputParams);
		newPwdInputLayout.setId(LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
		newPwdInputLayout.setGravity(Gravity.CENTER_VERTICAL);
		newPwdInputLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams editBgParams = new LinearLayout.LayoutParams(-1, -1);
		editBgParams.weight = 1.0F;

		LinearLayout editBgLayout = new LinearLayout(context);
		editBgLayout.setLayoutParams(editBgParams);

		LinearLayout.LayoutParams newPwdEditParams = new LinearLayout.LayoutParams(0, -2);
		newPwdEditParams.weight = 1.0F;

		LinearLayout.LayoutParams newPwdNameParams = new LinearLayout.LayoutParams(-2, -2);

		editBgLayout.setOrientation(LinearLayout.HORIZONTAL);
		editBgLayout.setBackgroundDrawable(BackgroundDrawables.createInputBackground(this.activity));
		editBgLayout.setPadding(RequestParams.dipToPx(context, 5.0F), 0, RequestParams.dipToPx(context, 8.0F), 0);
		editBgLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView newPwdName = new TextView(context);
		newPwdName.setTextColor(-16777216);
		newPwdName.setText(StringRes.getString(StringKey.reset_pwd_newpwd_txt));
		newPwdName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		editBgLayout.addView(newPwdName, newPwdNameParams);

		newPwdInput = new CustEditText(context);
		newPwdInput.setTextColor(-16777216);
		newPwdInput.setSingleLine(true);
		newPwdInput.setHintTextColor(-3355444);
		newPwdInput.setHint(StringRes.getString(StringKey.reset_pwd_newpwd_hint));
		newPwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		newPwdInput.setBackgroundColor(0);
		newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
		newPwdInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, 0, 0);
		newPwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		InputFilter[] newPwdFilter = new InputFilter[1];
		// Input is capped at 20 characters, whether typed or pasted. This matches the upper bound
		// that submit() checks.
		newPwdFilter[0] = new InputFilter.LengthFilter(20);
		newPwdInput.setFilters(newPwdFilter);
		newPwdInput.prepareEditorActionListeners();
		newPwdInput.attachEditorActionListeners();
		newPwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView paramTextView, int paramInt,
					KeyEvent paramKeyEvent) {
				// The Done key, or Enter with IME_ACTION_UNSPECIFIED, submits. A null event or
				// ACTION_UP (1) is required, so one key press with both down and up submits only
				// once.
				if ((paramInt == EditorInfo.IME_ACTION_DONE)
						|| (paramInt == EditorInfo.IME_ACTION_UNSPECIFIED)) {
					if ((null == paramKeyEvent)
							|| (paramKeyEvent.getAction() == 1)) {
						String pwd = newPwdInput.getText().toString();
						if (!(TextUtils.isEmpty(pwd))) {
							ResetPwdWithoutSmsCode.this.submit();
						}
					}
					// The action is consumed even when the field is empty, but submit() is called
					// only for non-empty text.
					return true;
				}
				return false;
			}
		});
		editBgLayout.addView(newPwdInput, newPwdEditParams);

		newPwdInput.prepareFocusListeners();
		newPwdInput.attachFocusListeners();
		newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View paramView, boolean hasFocus) {
				if (!hasFocus)
					return;
				// Keeps the keyboard up when focus moves here, the same as the code field.
				ResetPwdWithoutSmsCode.this.activity.getWindow().setSoftInputMode(4);
				InputMethodManager inputManager = ((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				if (null != inputManager) {
					inputManager.showSoftInput(ResetPwdWithoutSmsCode.this.newPwdInput, 1);
				}
			}
		});
		ImageView newPwdEditClearButton = new ImageView(context);
		this.skin.loadImageView(newPwdEditClearButton, 1073741836);
		newPwdEditClearButton.setVisibility(View.GONE);
		newPwdEditClearButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				newPwdInput.setText("");
				ResetPwdWithoutSmsCode.this.hideError();
			}
		});

		LinearLayout.LayoutParams newPwdEditClearParams = new LinearLayout.LayoutParams(
				RequestParams.dipToPx(context, 20.0F), RequestParams.dipToPx(context, 20.0F));

		editBgLayout.addView(newPwdEditClearButton, newPwdEditClearParams);

		newPwdInput.prepareTextWatchers();
		newPwdInput.attachTextWatchers();
		newPwdInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!(TextUtils.isEmpty(s)))
					newPwdEditClearButton.setVisibility(View.VISIBLE);
				else
					newPwdEditClearButton.setVisibility(View.GONE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable paramEditable) {
				// Only a non-empty edit triggers cleanup: it dismisses the tip and then asks
				// InputValidator to trim the text.
				if (!(TextUtils.isEmpty(paramEditable))) {
					ResetPwdWithoutSmsCode.this.hideError();

					Editable e = InputValidator
							.trimNonAsciiSuffix(paramEditable);
					// A null from trimNonAsciiSuffix means there is nothing to replace.
					if (null == e)
						return;
					// setText runs the watchers again with the trimmed text. The cursor is then
					// moved to the end so typing can continue.
					ResetPwdWithoutSmsCode.this.newPwdInput.setText(e);
					ResetPwdWithoutSmsCode.this.newPwdInput.setSelection(e.length());
				}
			}
		});

		newPwdInputLayout.addView(editBgLayout);
		return newPwdInputLayout;
	}

	/**
	 * Builds the full-width submit button row, placed BELOW the password row. Its clicks go
	 * through clickListener to submit().
	 */
	private LinearLayout createSubmitButton(Context context) {
		RelativeLayout.LayoutParams submitButtonsParams = new RelativeLayout.LayoutParams(-1, -2);
		submitButtonsParams.addRule(3, LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
		submitButtonsParams.topMargin = RequestParams.dipToPx(context, 16.0F);

		LinearLayout submitButtonsLayout = new LinearLayout(context);
		submitButtonsLayout.setLayoutParams(submitButtonsParams);
		submitButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		submitButtonsLayout.setGravity(17);
		submitButtonsLayout.setId(LayoutId.RESET_PWD_START_GAME_ID.ordinal());

		startGameButton = new CustButton(context);
		LinearLayout.LayoutParams startGameParams = new LinearLayout.LayoutParams(-1,
				RequestParams.dipToPx(this.activity, 47.0F));
		startGameButton.setLayoutParams(startGameParams);
		startGameButton.setGravity(Gravity.CENTER);
		startGameButton.setTextColor(-1);
		startGameButton.setText(StringRes.getString(StringKey.reset_pwd_btn_txt));
		startGameButton.prepareClickListeners();
		startGameButton.attachClickListeners();
		startGameButton.setOnClickListener(this.clickListener);

		startGameButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
		this.skin.loadViewBackgroundState(startGameButton, -1073741787, -1073741786, -1073741786);

		submitButtonsLayout.addView(startGameButton);
		submitButtonsLayout.setPadding(0, 0, 0, RequestParams.dipToPx(context, 10.0F));
		return submitButtonsLayout;
	}
	
	/**
	 * Checks run in this order, and each failure puts a tip over one row and stops: empty code,
	 * empty password, missing phone number (silent), fewer than 6 characters, more than 20, then
	 * InputValidator's weak-password test. Only then does the request start.
	 */
	private void submit() {
		String smsCode = this.smsCodeInput.getText().toString();
		if (TextUtils.isEmpty(smsCode)) {
			showError(StringRes.getString(StringKey.serverret_smscode_empty),
					LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
			return;
		}

		String newPwd = this.newPwdInput.getText().toString();
		if (TextUtils.isEmpty(newPwd)) {
			showError("请输入新密码", LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
			return;
		}

		// Reached when show(params) gave no phone number; there is nothing to send the reset for.
		if (null == this.phoneNumber) {
			return;
		}

		String pwdValue = this.newPwdInput.getText().toString();
		if (!(TextUtils.isEmpty(pwdValue))) {
			// Reaching here means the password is non-empty, so only length and strength are left.
			// For example, "abc12" has 5 characters and gets the too-short message built with 6.
			if (pwdValue.length() < 6) {
				showError(String.format(StringRes.getString(StringKey.reg_pwd_too_short), new Object[] {
						Integer.valueOf(6) }), LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
				return;
			}
			if (pwdValue.length() > 20) {
				showError(String.format(StringRes.getString(StringKey.reg_pwd_too_long), new Object[] {
						Integer.valueOf(20) }), LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
				return;
			}
			if (InputValidator.isWeakPassword(pwdValue)) {
				showError(StringRes.getString(StringKey.reg_pwd_poor),
						LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
				return;
			}
		}

		// Hides the keyboard and shows the progress before the request. progress must have been
		// set through setManualLoginProgress.
		RequestParams.hideSoftInput(this.activity);
		progress.show("正在设置新密码...");
		new AsyncTask<Void, Void, String>() {
			private String requestUrl = null;
			// Builds the reset URL from the phone number, the code, the PasswordEncoder form of
			// the password and the intent's "from" value, then fetches it. Any exception is logged
			// and yields null.
			protected String doInBackground(Void[] paramArrayOfVoid) {
				try {
					String smsCode = ResetPwdWithoutSmsCode.this.smsCodeInput.getText().toString();
					String pwd = PasswordEncoder.encode(ResetPwdWithoutSmsCode.this.newPwdInput.getText().toString());
					this.requestUrl = LoginUrlBuilder.buildSetNewPwdBySmsCodeUrl(
							ResetPwdWithoutSmsCode.this.activity,
							ResetPwdWithoutSmsCode.this.phoneNumber, smsCode, pwd,
							IntentExtras.getFrom(ResetPwdWithoutSmsCode.this.intent));

					String response = HttpServerAgent.fetchResult(
							ResetPwdWithoutSmsCode.this.activity, this.requestUrl, null);
					return response;
				} catch (Exception e) {
					Logger.error(TAG, "set new pwd error", e);
				}
				return null;
			}

			protected void onPostExecute(String result) {
				// The progress view is hidden first, on every outcome.
				ResetPwdWithoutSmsCode.this.progress.hide();
				HttpResponse2 resp = RequestParams.parseResponse(
						TAG, ResetPwdWithoutSmsCode.this.activity,
						result, this.requestUrl);
				if ((null != resp) && (null != resp.json)) {
					try {
						JSONObject json = resp.json;
						int errno = json.getInt("errno");
						// A non-zero errno is a server rejection: its message is shown and this
						// method returns.
						if (0 != errno) {
							int layoutId = LayoutId.RESET_PWD_NEW_PWD_ID.ordinal();
							String errmsg = json.getString("errmsg");
							// Errors 1350–1353 concern the SMS code, so the tip goes above the
							// code row. All others go above the password row.
							if ((1352 == errno) || (1353 == errno)
									|| (1351 == errno) || (1350 == errno)) {
								layoutId = LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal();
							}
							errmsg = ResetPwdWithoutSmsCode.this.mapErrorMessage(errno, errmsg);
							// If the mapped message is empty, the failure is not shown.
							if (!(TextUtils.isEmpty(errmsg))) {
								ResetPwdWithoutSmsCode.this.showError(errmsg, layoutId);
							}
							return;
						}
						RequestParams.hideSoftInput(ResetPwdWithoutSmsCode.this.activity);
						// On success the callback gets the account from show(params), the password
						// as typed (not encoded), and login_type "4".
						Map params = new HashMap();
						params.put("login_name", ResetPwdWithoutSmsCode.this.loginAccount);
						params.put("login_pwd", ResetPwdWithoutSmsCode.this.newPwdInput.getText().toString());
						params.put("login_type", "4");
						callback.onResult(2, params);
						return;
					} catch (Exception e) {
						Logger.error(TAG, "set new pwd res error!", e);
					}
				}
				// Fallback when there is no parsed response, no JSON, or the JSON lacks errno or
				// errmsg.
				ResetPwdWithoutSmsCode.this.showError("设置失败",
						LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
			}
		}
		.execute(new Void[0]);
	}


	/**
	 * Instance field initializers run after super() and before the constructor body. This listener
	 * therefore exists when initView attaches it to both buttons.
	 */
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View paramView) {
			
			if (ResetPwdWithoutSmsCode.this.startGameButton == paramView) {
				ResetPwdWithoutSmsCode.this.submit();
				return;
			} else if (ResetPwdWithoutSmsCode.this.refetchButton == paramView) {
				
				// Asks for a new code for the stored account and phone number in AccountExist
				// mode. The button is disabled during a countdown, so this runs only after the
				// wait ends.
				new AccountChecker(activity, account).send(phoneNumber,
						AccountChecker.SendMode.AccountExist, new ResponseCallback() {

							@Override
							public void onResponse(String content) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									int errno = jsonObject.getInt("errno");
									if (0 == errno) {
										// A new code was sent, so the full 120-second wait starts
										// again.
										ResetPwdWithoutSmsCode.this.startCountdown(120);
									} else {
										String errmsg = jsonObject.getString("errmsg");
										// Server errors from the refetch show above the password
										// row. Malformed JSON is only logged.
										ResetPwdWithoutSmsCode.this.showError(errmsg,
												LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
									}
								} catch (Exception e) {
									Logger.error(TAG, "sms code fethced error!", e);
								}
							}
						});
			} else if ((ResetPwdWithoutSmsCode.this.backButton == paramView)
					&& (null != ResetPwdWithoutSmsCode.this.callback))
				ResetPwdWithoutSmsCode.this.callback.onResult(2, null);
		}

	};
	private ImageView backButton;

	/**
	 * Shows errorMessage in a tip above the view whose id is position. If a tip already exists,
	 * only its text changes and it stays over its original row.
	 */
	private void showError(String errorMessage, int position) {
		
		if (null != errorTip) {
			TextView errorTextView = (TextView)errorTip.findViewById(10001);
			errorTextView.setText(errorMessage);
			return;
		}
		RelativeLayout errorTipContainer = new RelativeLayout(activity);
		RelativeLayout.LayoutParams errorTipContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Rule 2 is ABOVE. RelativeLayout puts the tip's bottom at the anchor's top minus the
		// anchor's topMargin plus this bottomMargin. That is 14dp − 14dp = 0 for the input rows,
		// so the tip sits flush on top of the field.
		errorTipContainerParams.addRule(2, position);
		errorTipContainerParams.bottomMargin = RequestParams.dipToPx(activity, -14.0f);
		contentLayout.addView(errorTipContainer, errorTipContainerParams);
		final TextView errorText = new TextView(activity);
		// The tip is looked up again by id 10001 when an existing tip is reused.
		errorText.setId(10001);
		errorText.setText(errorMessage);
		errorText.setTextColor(Color.parseColor("#e46052"));
		skin.loadViewBackground(errorText, -1073741772);
		errorText.setPadding(4, 0, 4, 0);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		errorTipContainer.addView(errorText, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The tip starts invisible and is made visible in a runnable posted to the view, so it
		// appears only after the current message has been handled.
		errorText.setVisibility(View.INVISIBLE);
		errorText.post(new Runnable() {

			@Override
			public void run() {
				errorText.setVisibility(View.VISIBLE);
			}
		});
		// Storing the container lets hideError remove it and lets the next showError reuse it.
		errorTip = errorTipContainer;
	}

	private void hideError() {
		if (errorTip != null) {
			// Clearing the reference means the next showError builds a new tip anchored at its own
			// position.
			contentLayout.removeView(this.errorTip);
			errorTip = null;
		}
	}


	/**
	 * Disables the refetch button and counts down from cost seconds. A cost of 0 or less enables
	 * it on the first tick.
	 */
	private void startCountdown(int cost) {
		if (null == refetchButton) {
			return;
		}
		refetchButton.setEnabled(false);
		this.countdown = cost;
		tickCountdown();
	}

	/**
	 * Runs once a second. Each tick shows the remaining seconds and reschedules itself; at 0 it
	 * enables the button and restores its text.
	 */
	private void tickCountdown() {
		if (countdown <= 0) {
			refetchButton.setEnabled(true);
			refetchButton.setText(StringRes
					.getString(StringKey.reset_pwd_refetch_btn_txt));
			refetchButton.setTextColor(-1);
		} else {
			String countDownTxt = StringRes
					.getString(StringKey.reg_wait_sms_refetch_btn_txt)
					+ "\n("
					+ Integer.toString(this.countdown--) + "s)";
			refetchButton.setText(countDownTxt);
			// -4474957 is 0xFFBBB7B3, the same grey as "#BBB7B3", used while the button is
			// waiting. White (-1) marks it active.
			refetchButton.setTextColor(-4474957);

			handler.postDelayed(new Runnable() {
				public void run() {
					tickCountdown();
				}
			}, 1000L);
		}
	}
	
	/**
	 * Replaces the server message with a local string for the listed error codes. Any other code,
	 * 1352 included, keeps the server's errmsg.
	 */
	private String mapErrorMessage(int errorCode, String currentMessage) {
		
		String newMessage = currentMessage;
		switch (errorCode) {
		case 1090:
			newMessage = StringRes
					.getString(StringKey.serverret_resetpwd_toomuch_times);
			break;
		case 1036:
			newMessage = StringRes
					.getString(StringKey.serverret_account_not_exist);
			break;
		case 1353:
			newMessage = StringRes
					.getString(StringKey.serverret_smscode_wrong_toomuch_times);
			break;
		case 1351:
			newMessage = StringRes
					.getString(StringKey.serverret_smscode_wrong);
			break;
		case 1350:
			newMessage = StringRes
					.getString(StringKey.serverret_smscode_empty);
			break;
		case 1034:
			newMessage = StringRes
					.getString(StringKey.serverret_account_length);
			break;
		case 1030:
			newMessage = StringRes
					.getString(StringKey.serverret_account_empty);
			break;
		}
		return newMessage;
	}

}
