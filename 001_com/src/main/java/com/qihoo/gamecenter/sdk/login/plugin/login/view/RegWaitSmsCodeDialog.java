package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.sms.AccountChecker;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.sms.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 等待短信验证码
 *
 * The register screen's second step (state 8): the account service has sent an SMS code to the
 * number the user gave (UseOtherPhoneNumRegDialog); the user types it, and the number is
 * registered, or its account logged in, with the code (login type 5). The code can be sent
 * again once the wait is over. Closing goes back to the number (state 7).
 */
public class RegWaitSmsCodeDialog extends LinearLayout implements DialogContract {
	private static final String TAG = "RegWaitSmsCodeDialog";

	/** seconds before the code can be sent again */
	private static final int WAIT_SECONDS = 120;

	private final Activity activity;
	private final String callerTag;
	private final Intent intent;
	private final DialogCallback callback;
	private final DrawableLoader skin;
	private final Handler handler = new Handler();

	private ManualLoginProgress progress;
	private TextView sentHint;
	private TextView errorText;
	private CustEditText smsCodeInput;
	private CustButton refetchButton;
	private String phoneNumber;
	private int countdown = 0;
	private LoginCallback pendingLogin;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			tickCountdown();
		}
	};

	public RegWaitSmsCodeDialog(Activity activity, String callerTag, Intent intent, DialogCallback callback) {
		super(activity);
		this.activity = activity;
		this.callerTag = callerTag;
		this.intent = intent;
		this.callback = callback;
		this.skin = DrawableLoader.getInstance(activity);
		buildViews(activity);
	}

	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}

	/**
	 * Shows the step for "phone_number". With "go_on" "true" the code was sent before and its
	 * wait goes on; else the code was just sent and the wait starts.
	 */
	@Override
	public void show(Map<String, Object> params) {
		setVisibility(View.VISIBLE);
		hideError();
		String number = null == params ? null : (String) params.get("phone_number");
		boolean goOn = null != params && "true".equals(params.get("go_on"));
		boolean sameNumber = null != number && number.equals(phoneNumber);
		if (null != number) {
			phoneNumber = number;
		}
		sentHint.setText("验证码已发送至 " + (null == phoneNumber ? "" : phoneNumber));
		if (!goOn || !sameNumber) {
			smsCodeInput.setText("");
			startCountdown(WAIT_SECONDS);
		}
		smsCodeInput.requestFocus();
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
		if (null != progress) {
			progress.hide();
		}
		hideError();
	}

	/**
	 * The screen went elsewhere: a login this step started no longer reports here.
	 */
	@Override
	public void pause() {
		if (null != pendingLogin) {
			pendingLogin.cancel();
			pendingLogin = null;
		}
	}

	private void buildViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(skin.getDrawable(-1073741793));
		setLayoutParams(new LayoutParams(RequestParams.dipToPx(context, 320.0F), -2));
		int padding = RequestParams.dipToPx(context, 16.0F);
		setPadding(padding, padding, padding, padding);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		android.widget.ImageView closeButton = new android.widget.ImageView(context);
		int closePadding = RequestParams.dipToPx(context, 4.0F);
		closeButton.setPadding(closePadding, closePadding, closePadding, closePadding);
		skin.loadImageViewState(closeButton, 1073741871, 1073741872, 1073741872);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from_back_press", "true");
				callback.onAction(7, map);
			}
		});
		titleRow.addView(closeButton, new LayoutParams(RequestParams.dipToPx(context, 20.0F), RequestParams.dipToPx(context, 28.0F)));
		TextView title = new TextView(context);
		title.setText(StringRes.getString(StringKey.reg360account_dlg_title));
		title.setTextColor(-13421773);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		title.getPaint().setFakeBoldText(true);
		title.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(0, -2);
		titleParams.weight = 1.0F;
		titleRow.addView(title, titleParams);
		addView(titleRow, new LayoutParams(-1, -2));

		sentHint = new TextView(context);
		sentHint.setTextColor(Color.BLACK);
		sentHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		LayoutParams hintParams = new LayoutParams(-1, -2);
		hintParams.topMargin = RequestParams.dipToPx(context, 14.0F);
		addView(sentHint, hintParams);

		errorText = new TextView(context);
		errorText.setTextColor(Color.parseColor("#e46052"));
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		errorText.setVisibility(View.GONE);
		addView(errorText, new LayoutParams(-1, -2));

		LinearLayout inputRow = new LinearLayout(context);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);
		inputRow.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams inputRowParams = new LayoutParams(-1, RequestParams.dipToPx(context, 47.0F));
		inputRowParams.topMargin = RequestParams.dipToPx(context, 8.0F);
		addView(inputRow, inputRowParams);

		smsCodeInput = new CustEditText(context);
		smsCodeInput.setSingleLine(true);
		smsCodeInput.setTextColor(Color.BLACK);
		smsCodeInput.setHintTextColor(-3355444);
		smsCodeInput.setHint(StringRes.getString(StringKey.reset_pwd_sms_code_input_hint));
		smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsCodeInput.setBackgroundDrawable(BackgroundDrawables.createInputBackground(activity));
		smsCodeInput.setPadding(RequestParams.dipToPx(context, 10.0F), 0, 0, 0);
		smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		smsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId && (null == event || KeyEvent.ACTION_UP == event.getAction())) {
					submit();
					return true;
				}
				return false;
			}
		});
		LayoutParams codeParams = new LayoutParams(0, -1);
		codeParams.weight = 1.0F;
		codeParams.rightMargin = RequestParams.dipToPx(context, 8.0F);
		inputRow.addView(smsCodeInput, codeParams);

		refetchButton = new CustButton(context);
		refetchButton.setGravity(Gravity.CENTER);
		refetchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		refetchButton.setText(StringRes.getString(StringKey.reset_pwd_refetch_btn_txt));
		skin.loadViewBackgroundState(refetchButton, -1073741787, -1073741786, -1073741818);
		refetchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refetch();
			}
		});
		inputRow.addView(refetchButton, new LayoutParams(RequestParams.dipToPx(context, 80.0F), -1));

		CustButton submitButton = new CustButton(context);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
		submitButton.setText(StringRes.getString(StringKey.reg_start_game));
		skin.loadViewBackgroundState(submitButton, -1073741787, -1073741786, -1073741786);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		LayoutParams submitParams = new LayoutParams(-1, RequestParams.dipToPx(context, 47.0F));
		submitParams.topMargin = RequestParams.dipToPx(context, 16.0F);
		addView(submitButton, submitParams);
	}

	private void refetch() {
		if (TextUtils.isEmpty(phoneNumber) || countdown > 0) {
			return;
		}
		if (!RequestParams.checkNetwork(activity, StringRes.getString(StringKey.network_not_connected), callerTag)) {
			return;
		}
		refetchButton.setEnabled(false);
		new AccountChecker(activity, callerTag).send(phoneNumber, AccountChecker.SendMode.AlwaysSend, new ResponseCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int errno = json.getInt("errno");
					if (0 == errno) {
						startCountdown(WAIT_SECONDS);
						return;
					}
					showError(mapErrorMessage(errno, json.optString("errmsg", "")));
				} catch (Exception e) {
					Logger.error(TAG, "sms code refetch error!", e);
					showError(StringRes.getString(StringKey.io_exception));
				}
				refetchButton.setEnabled(true);
			}
		});
	}

	/**
	 * Registers the number (or logs its account in) with the typed code; on success the screen
	 * hands the login result to the caller and closes, as the login input does.
	 */
	private void submit() {
		final String smsCode = smsCodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(smsCode)) {
			showError(StringRes.getString(StringKey.serverret_smscode_empty));
			return;
		}
		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		if (!RequestParams.checkNetwork(activity, StringRes.getString(StringKey.network_not_connected), callerTag)) {
			return;
		}
		hideError();
		RequestParams.hideSoftInput(activity);
		if (null != progress) {
			progress.show(StringRes.getString(StringKey.reg_account_process));
		}
		final LoginLogic logic = callback.getLoginLogic();
		logic.resetLoginState();
		logic.setLoginType(5);
		logic.setUserName(phoneNumber);
		logic.setExtraData(smsCode);
		// the account gets a random password: its login cookies are kept for the next login
		logic.setHasTokenParam(true);
		LoginParams params = logic.buildLoginInfo(true, true, null, null);
		pendingLogin = new LoginCallback() {
			@Override
			public void onLoginResult(JSONObject result) {
				pendingLogin = null;
				onRegisterResult(logic, result);
			}
		};
		logic.login(pendingLogin, params, true);
	}

	private void onRegisterResult(LoginLogic logic, JSONObject result) {
		if (null != progress) {
			progress.hide();
		}
		int errno = null == result ? -1 : result.optInt("errno", -1);
		if (null != result) {
			InputValidator.statOnRegisterEnd(result.toString(), "down_line_sms");
		}
		if (0 == errno) {
			String account = phoneNumber;
			logic.onLoginSuccess(result, account, "", false);
			((ActivityControlHost) activity).execCallback(result.toString());
			activity.finish();
			return;
		}
		String errmsg = null == result ? "" : result.optString("errmsg", "");
		showError(mapErrorMessage(errno, errmsg));
		logic.resetLoginState();
	}

	private String mapErrorMessage(int errno, String errmsg) {
		switch (errno) {
		case 1350:
			return StringRes.getString(StringKey.serverret_smscode_empty);
		case 1351:
			return StringRes.getString(StringKey.serverret_smscode_wrong);
		case 1353:
			return StringRes.getString(StringKey.serverret_smscode_wrong_toomuch_times);
		case 1034:
			return StringRes.getString(StringKey.serverret_phone_length);
		case 1030:
			return StringRes.getString(StringKey.serverret_phonenum_empty);
		default:
			break;
		}
		return TextUtils.isEmpty(errmsg) ? StringRes.getString(StringKey.io_exception) : errmsg;
	}

	private void showError(String message) {
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
	}

	private void hideError() {
		errorText.setVisibility(View.GONE);
	}

	private void startCountdown(int seconds) {
		handler.removeCallbacks(tick);
		countdown = seconds;
		refetchButton.setEnabled(false);
		tickCountdown();
	}

	/**
	 * Shows the seconds left, one second apart; at zero the code can be sent again.
	 */
	private void tickCountdown() {
		if (countdown <= 0) {
			refetchButton.setEnabled(true);
			refetchButton.setText(StringRes.getString(StringKey.reset_pwd_refetch_btn_txt));
			refetchButton.setTextColor(Color.WHITE);
			return;
		}
		refetchButton.setText(StringRes.getString(StringKey.reg_wait_sms_refetch_btn_txt) + "\n(" + countdown-- + "s)");
		refetchButton.setTextColor(-4474957);
		handler.postDelayed(tick, 1000L);
	}
}
