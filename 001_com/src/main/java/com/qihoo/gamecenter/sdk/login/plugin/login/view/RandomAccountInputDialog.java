package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.task.GetVerifyTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.VerifyCodeCallback;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 随机帐号注册
 *
 * The quick registration with a random account (state 15): the screen offers a random account
 * name and password, which the user may change, and the captcha the account service asks for a
 * registration by name. The account is registered (CommonAccount.register) and then logged in
 * by the login input (state 2, "login_random_account"), after which the user is shown the account
 * he was given. Closing goes back to the login input.
 */
public class RandomAccountInputDialog extends LinearLayout implements DialogContract {
	private static final String TAG = "RandomAccountInputDialog";
	private static final String REG_MODE = "random_account";
	/**
	 * 32 characters: 24 letters without l and o, and the digits 2 to 9, so the given password
	 * reads unambiguously.
	 */
	private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	private final Activity activity;
	private final Intent intent;
	private final DialogCallback callback;
	private final DrawableLoader skin;
	private final SecureRandom random = new SecureRandom();

	private ManualLoginProgress progress;
	private CustEditText nameInput;
	private CustEditText pwdInput;
	private CustEditText captchaInput;
	private ImageView captchaImage;
	private TextView errorText;
	private Bitmap captchaBitmap;
	/** the captcha session the service gave with the image ("sc") */
	private String captchaSession;
	/**
	 * Set while a registration runs; further taps on submit are ignored until its answer arrives.
	 */
	private boolean registering = false;

	private final VerifyCodeCallback captchaCallback = new VerifyCodeCallback() {
		@Override
		public void onResult(String result, Context context) {
			// super keeps the answer that getResult reads, so it must run first.
			super.onResult(result, context);
			showCaptcha(getResult());
		}
	};

	public RandomAccountInputDialog(Activity activity, Intent intent, DialogCallback callback) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		this.callback = callback;
		this.skin = DrawableLoader.getInstance(activity);
		buildViews(activity);
	}

	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}

	public boolean isProgressShowing() {
		return null != progress && progress.isShowing();
	}

	/**
	 * Shows the screen with a new random account and captcha, the captcha's field focused; the
	 * params are not used.
	 */
	public void showAndFocus(Map<String, Object> params) {
		// Every show offers a new name, password and captcha; whatever was typed before is
		// dropped.
		setVisibility(View.VISIBLE);
		hideError();
		nameInput.setText(randomName());
		pwdInput.setText(randomPassword());
		captchaInput.setText("");
		refreshCaptcha();
		captchaInput.requestFocus();
	}

	@Override
	public void show(Map<String, Object> params) {
		showAndFocus(params);
	}

	@Override
	public void hide() {
		// Also hides the busy layer this panel may have shown.
		setVisibility(View.GONE);
		if (null != progress) {
			progress.hide();
		}
	}

	/**
	 * Frees the captcha image; the screen is going away.
	 */
	public void releaseBitmap() {
		captchaImage.setImageBitmap(null);
		// The image view is emptied first so it never draws a recycled bitmap, and a bitmap is
		// recycled only once.
		if (null != captchaBitmap && !captchaBitmap.isRecycled()) {
			captchaBitmap.recycle();
		}
		captchaBitmap = null;
	}

	private String randomName() {
		// The leading letter keeps the name from being digits only, which submit refuses.
		return "u" + InputValidator.randomRegisterCode(activity);
	}

	private String randomPassword() {
		String password;
		// Draws again until the validator accepts it. 8 characters from 32 give 32^8 = 2^40
		// choices.
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
			}
			password = sb.toString();
		} while (InputValidator.isWeakPassword(password));
		return password;
	}

	private void refreshCaptcha() {
		// The old session is dropped at once, so a submit before the new captcha arrives sends a
		// null session.
		captchaSession = null;
		new GetVerifyTask(activity, intent).start(captchaCallback);
	}

	private void showCaptcha(String response) {
		if (TextUtils.isEmpty(response)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// getString throws when sc is missing, so such an answer changes neither the session
			// nor the image.
			captchaSession = json.getString("sc");
			byte[] bytes = Base64Codec.decode(json.optString("bitmap"), 23);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// The old bitmap is freed only once the new one has decoded.
			if (null != bitmap) {
				releaseBitmap();
				captchaBitmap = bitmap;
				captchaImage.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			Logger.error(TAG, "captcha answer error!", e);
		}
	}

	private void buildViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(skin.getDrawable(-1073741793));
		// 320 dp wide; the height wraps the content.
		setLayoutParams(new LayoutParams(RequestParams.dipToPx(context, 320.0F), -2));
		int padding = RequestParams.dipToPx(context, 16.0F);
		setPadding(padding, padding, padding, padding);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		ImageView closeButton = new ImageView(context);
		int closePadding = RequestParams.dipToPx(context, 4.0F);
		closeButton.setPadding(closePadding, closePadding, closePadding, closePadding);
		skin.loadImageViewState(closeButton, 1073741871, 1073741872, 1073741872);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing is refused while the busy layer shows, so a running registration is not
				// left behind.
				if (!isProgressShowing()) {
					callback.onAction(2, null);
				}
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

		nameInput = createInput(context, StringRes.getString(StringKey.pay_login_user_name_hint_tip), InputType.TYPE_CLASS_TEXT);
		// Filters also apply to setText, so a random name longer than 14 characters would be cut.
		nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
		addView(nameInput, inputParams(context, 14.0F));

		// Plain text, not a password field, so the user can read the password he is given.
		pwdInput = createInput(context, StringRes.getString(StringKey.reg_pwd_hint), InputType.TYPE_CLASS_TEXT);
		// 20 matches the longest password submit accepts.
		pwdInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		addView(pwdInput, inputParams(context, 10.0F));

		LinearLayout captchaRow = new LinearLayout(context);
		captchaRow.setOrientation(LinearLayout.HORIZONTAL);
		captchaRow.setGravity(Gravity.CENTER_VERTICAL);
		addView(captchaRow, inputParams(context, 10.0F));
		captchaInput = createInput(context, StringRes.getString(StringKey.pay_security_code_hint_tip), InputType.TYPE_CLASS_TEXT);
		LayoutParams captchaInputParams = new LayoutParams(0, -1);
		captchaInputParams.weight = 1.0F;
		captchaInputParams.rightMargin = RequestParams.dipToPx(context, 8.0F);
		captchaRow.addView(captchaInput, captchaInputParams);
		captchaImage = new ImageView(context);
		captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the image asks for a new captcha.
				refreshCaptcha();
			}
		});
		captchaRow.addView(captchaImage, new LayoutParams(RequestParams.dipToPx(context, 90.0F), -1));

		errorText = new TextView(context);
		errorText.setTextColor(Color.parseColor("#e46052"));
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		errorText.setVisibility(View.GONE);
		LayoutParams errorParams = new LayoutParams(-1, -2);
		errorParams.topMargin = RequestParams.dipToPx(context, 6.0F);
		addView(errorText, errorParams);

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

	private CustEditText createInput(Context context, String hint, int inputType) {
		CustEditText input = new CustEditText(context);
		input.setSingleLine(true);
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(-3355444);
		input.setHint(hint);
		input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		input.setInputType(inputType);
		input.setBackgroundDrawable(BackgroundDrawables.createInputBackground(activity));
		input.setPadding(RequestParams.dipToPx(context, 10.0F), 0, RequestParams.dipToPx(context, 10.0F), 0);
		return input;
	}

	private LayoutParams inputParams(Context context, float topMarginDp) {
		LayoutParams params = new LayoutParams(-1, RequestParams.dipToPx(context, 47.0F));
		params.topMargin = RequestParams.dipToPx(context, topMarginDp);
		return params;
	}

	/**
	 * Checks the name, password and captcha, then registers the account.
	 */
	private void submit() {
		if (registering) {
			return;
		}
		// Name and captcha are trimmed; the password is taken exactly as typed, spaces included.
		final String name = nameInput.getText().toString().trim();
		final String password = pwdInput.getText().toString();
		final String captcha = captchaInput.getText().toString().trim();
		// The checks run in order. The first failure is shown and nothing is sent.
		if (TextUtils.isEmpty(name)) {
			showError(StringRes.getString(StringKey.reg_name_empty));
			return;
		}
		if (name.length() < 2) {
			showError(String.format(StringRes.getString(StringKey.reg_name_too_short), 2));
			return;
		}
		// Letters and digits only, and not all digits.
		if (!InputValidator.isAlphanumeric(name) || TextUtils.isDigitsOnly(name)) {
			showError(StringRes.getString(StringKey.reg_name_invalid));
			return;
		}
		if (password.length() < 6) {
			showError(String.format(StringRes.getString(StringKey.reg_pwd_too_short), 6));
			return;
		}
		if (password.length() > 20) {
			showError(String.format(StringRes.getString(StringKey.reg_pwd_too_long), 20));
			return;
		}
		if (InputValidator.isWeakPassword(password)) {
			showError(StringRes.getString(StringKey.reg_pwd_poor));
			return;
		}
		if (TextUtils.isEmpty(captcha)) {
			showError(StringRes.getString(StringKey.security_code_tip));
			return;
		}
		if (!RequestParams.checkNetwork(activity, StringRes.getString(StringKey.network_not_connected), TAG)) {
			return;
		}
		hideError();
		RequestParams.hideSoftInput(activity);
		if (null != progress) {
			progress.show(StringRes.getString(StringKey.reg_account_process));
		}
		// Set before the task starts and cleared in onPostExecute on the main thread, so two
		// registrations never overlap.
		registering = true;
		// The session is read now; a captcha refresh during the request does not change what is
		// sent.
		final String session = captchaSession;
		new AsyncTask<Void, Void, HttpResponse2>() {
			@Override
			protected HttpResponse2 doInBackground(Void... params) {
				try {
					return InputValidator.doNameRegister(activity, name, password, captcha, session);
				} catch (Exception e) {
					Logger.error(TAG, "register error", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(HttpResponse2 response) {
				registering = false;
				if (null != progress) {
					progress.hide();
				}
				onRegisterResult(name, password, response);
			}
		}.execute();
	}

	private void onRegisterResult(String name, String password, HttpResponse2 response) {
		// An answer without JSON is shown as an I/O error and is not reported.
		if (null == response || null == response.json) {
			showError(StringRes.getString(StringKey.io_exception));
			return;
		}
		// Reported for every answer with JSON, failed ones included.
		InputValidator.statOnRegisterEnd(response.json.toString(), REG_MODE);
		// A missing errno reads as -1, which counts as a failure.
		int errno = response.json.optInt("errno", -1);
		if (0 != errno) {
			showError(InputValidator.getRegisterErrorMessage(errno, response.json.optString("errmsg", "")));
			// For these two codes the typed captcha is cleared and a new one is fetched.
			if (5010 == errno || 5011 == errno) {
				captchaInput.setText("");
				refreshCaptcha();
			}
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The login input logs in with these values. login_random_account is the text "true", not
		// a Boolean.
		params.put("login_name", name);
		params.put("login_pwd", password);
		params.put("login_random_account", "true");
		// State 2 is the login input.
		callback.onAction(2, params);
	}

	private void showError(String message) {
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
	}

	private void hideError() {
		errorText.setVisibility(View.GONE);
	}
}
