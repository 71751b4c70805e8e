package com.zalrelor.uac.android.api.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * The account login screen. It is filled from the "username" and "password" extras, logs in to
 * the account service for "appId" and answers through the "activityResponse" extra with uid,
 * rtkt, username, password, loginsource and inputaccount; the root ticket is also kept in the
 * provider so that the next application login can use it. Leaving the screen answers a cancel.
 */
public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";

	private ActivityResponse response = null;
	private Bundle extras = null;
	private EditText accountInput = null;
	private EditText passwordInput = null;
	private TextView statusView = null;
	private Button loginButton = null;
	/**
	 * Set while a login is in flight so a second tap starts no second request.
	 */
	private boolean working = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extras bundle becomes an empty one, so the lookups below always have a bundle.
		extras = (null == intent || null == intent.getExtras()) ? new Bundle() : intent.getExtras();
		response = (null == intent) ? null : (ActivityResponse) intent.getParcelableExtra("activityResponse");
		// The default -1 keeps the system's orientation; only values of 0 or more are applied.
		int orientation = KVUtils.getInt(extras, "screenOrientation", -1);
		if (orientation >= 0) {
			setRequestedOrientation(orientation);
		}
		setContentView(buildContent());
	}

	private View buildContent() {
		// 16 dp in pixels: density 2.0 gives 32 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText(text("umgr_please_login", "请登录"));
		title.setTextSize(20);
		root.addView(title);

		accountInput = new EditText(this);
		accountInput.setHint(text("umgr_login_account", "帐户"));
		accountInput.setSingleLine(true);
		accountInput.setText(KVUtils.get(extras, "username"));
		root.addView(accountInput);

		passwordInput = new EditText(this);
		passwordInput.setHint(text("umgr_login_password", "密码"));
		passwordInput.setSingleLine(true);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setText(KVUtils.get(extras, "password"));
		root.addView(passwordInput);

		statusView = new TextView(this);
		root.addView(statusView);

		loginButton = new Button(this);
		loginButton.setText(text("umgr_login", "登录"));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		root.addView(loginButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(text("uac_dialog_cancel", "取消"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes; onDestroy then sends the cancel.
				finish();
			}
		});
		root.addView(cancelButton);
		return root;
	}

	private void login() {
		if (working) {
			return;
		}
		// The account is trimmed but the password is not, so spaces in a password are kept.
		final String account = accountInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		if (TextUtils.empty(account) || TextUtils.empty(password)) {
			statusView.setText(text("uac_logout_pwd_is_null", "帐户和密码不能为空"));
			return;
		}
		// The button stays disabled until onLoginDone, on both success and failure.
		working = true;
		loginButton.setEnabled(false);
		statusView.setText("...");

		final String appId = KVUtils.get(extras, "appId");
		// an account that logs in here is one of the account service ("qiku") unless the caller names another source
		final String source = KVUtils.get(extras, "loginsource");
		final String loginSource = TextUtils.empty(source) ? "qiku" : source;
		// onDone is moved to the UI thread because onLoginDone touches the views.
		WsApi.get(this, null, null).login(account, password, appId, new BasicWsApi.OnLoginListener() {
			@Override
			public void onDone(final int rcode, final String uid, final String rtkt) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoginDone(rcode, account, password, loginSource, uid, rtkt);
					}
				});
			}
		});
	}

	private void onLoginDone(int rcode, String account, String password, String loginSource, String uid,
			String rtkt) {
		working = false;
		loginButton.setEnabled(true);
		// A failure keeps the screen open and shows only the code; no answer is sent yet, so
		// closing the screen later answers a cancel.
		if (0 != rcode) {
			LOG.e(TAG, "[account:" + account + "] login failed(" + rcode + ")");
			statusView.setText("[" + rcode + "]");
			return;
		}
		// the kept ticket does not carry the password: the ticket alone logs in again
		RTKTEntity entity = new RTKTEntity(account, "", uid, rtkt, loginSource, account, "", "");
		LocalComplexProvider.get(this).putRTKT(entity);

		Bundle bundle = new Bundle();
		KVUtils.put(bundle, "uid", uid);
		KVUtils.put(bundle, "rtkt", rtkt);
		KVUtils.put(bundle, "username", account);
		KVUtils.put(bundle, "password", password);
		KVUtils.put(bundle, "loginsource", loginSource);
		KVUtils.put(bundle, "inputaccount", account);
		// Without the extra there is no one to answer, but the ticket is still stored.
		if (null != response) {
			response.onResult(bundle);
		}
		// The answer is already taken, so the cancel sent from onDestroy is dropped.
		finish();
	}

	@Override
	protected void onDestroy() {
		// an answer already sent makes this cancel a no-op
		if (null != response) {
			response.onCancel();
		}
		super.onDestroy();
	}

	/**
	 * A host string of that name wins; when it is missing or empty, the built-in text is used.
	 */
	private static String text(String key, String fallback) {
		String value = L10NString.getString(key);
		return TextUtils.empty(value) ? fallback : value;
	}
}
