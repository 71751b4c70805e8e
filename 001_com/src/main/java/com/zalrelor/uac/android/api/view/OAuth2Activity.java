package com.zalrelor.uac.android.api.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * The consent screen of OAuth2: shows the account and the scope the application asks for. On
 * consent it fetches what "responseType" names ("code": an auth code; "token": an implicit token;
 * "360token": the token plus the 360 token) and answers through the "activityResponse" extra. The
 * other-account button answers a bundle with responseCode 111; leaving the screen any other way
 * answers a cancel.
 */
public class OAuth2Activity extends Activity {
	private static final String TAG = "OAuth2Activity";

	private ActivityResponse response = null;
	private Bundle extras = null;
	private Button authorizeButton = null;
	private TextView statusView = null;
	/**
	 * Never reset: every outcome answers and finishes the screen, so a consent is sent at most
	 * once.
	 */
	private boolean working = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		extras = (null == intent || null == intent.getExtras()) ? new Bundle() : intent.getExtras();
		response = (null == intent) ? null : (ActivityResponse) intent.getParcelableExtra("activityResponse");
		int orientation = KVUtils.getInt(extras, "screenOrientation", -1);
		if (orientation >= 0) {
			setRequestedOrientation(orientation);
		}
		setContentView(buildContent());
	}

	private View buildContent() {
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		// The title and the consent button share one string.
		title.setText(text("umgr_auth_and_login", "授权并登录"));
		title.setTextSize(20);
		root.addView(title);

		TextView account = new TextView(this);
		account.setText(text("umgr_login_account", "帐户") + ": " + KVUtils.get(extras, "inputaccount"));
		account.setPadding(0, pad, 0, 0);
		root.addView(account);

		String scope = KVUtils.get(extras, "scope");
		if (!TextUtils.empty(scope)) {
			TextView scopeView = new TextView(this);
			scopeView.setText(scope);
			root.addView(scopeView);
		}

		statusView = new TextView(this);
		statusView.setPadding(0, pad, 0, pad);
		root.addView(statusView);

		authorizeButton = new Button(this);
		authorizeButton.setText(text("umgr_auth_and_login", "授权并登录"));
		authorizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize();
			}
		});
		root.addView(authorizeButton);

		Button otherButton = new Button(this);
		otherButton.setText(text("umgr_login_registered", "使用其他帐户登录"));
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// No token fields are set; the caller tells this answer from a consent by
				// responseCode 111 alone.
				KVUtils.put(bundle, "responseCode", 111);
				answerResult(bundle);
			}
		});
		root.addView(otherButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(text("uac_dialog_cancel", "取消"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(cancelButton);
		return root;
	}

	private void authorize() {
		if (working) {
			return;
		}
		working = true;
		authorizeButton.setEnabled(false);
		statusView.setText("...");

		final String uid = KVUtils.get(extras, "uid");
		final String tkt = KVUtils.get(extras, "tkt");
		final String appId = KVUtils.get(extras, "appId");
		final String scope = KVUtils.get(extras, "scope");
		final String responseType = KVUtils.get(extras, "responseType");
		final WsApi wsApi = WsApi.get(this, null, null);

		// Only exactly "code" takes the auth-code path. Any other value, including null, gets an
		// implicit token.
		if (TextUtils.equal(responseType, "code")) {
			wsApi.getAuthCode(uid, tkt, appId, scope, new BasicWsApi.OnAuthCodeListener() {
				@Override
				public void onDone(int rcode, String code) {
					if (0 != rcode) {
						answerError(rcode);
						return;
					}
					Bundle bundle = new Bundle();
					KVUtils.put(bundle, "code", code);
					answerResult(bundle);
				}
			});
			// Stops here so the token request does not run as well.
			return;
		}

		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {
			@Override
			public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresIn) {
				if (0 != rcode) {
					answerError(rcode);
					return;
				}
				// Final because the nested request for the 360 token adds its fields to this same
				// bundle.
				final Bundle bundle = new Bundle();
				KVUtils.put(bundle, "openId", openId);
				KVUtils.put(bundle, "accessToken", accessToken);
				KVUtils.put(bundle, "refreshToken", refreshToken);
				// expiresIn is stored under this key as it came, with no conversion.
				KVUtils.put(bundle, "expireTimeMillis", expiresIn);
				// Only "360token" goes on to the second request; "token" and every other value
				// answer with the token alone.
				if (!TextUtils.equal(responseType, "360token")) {
					answerResult(bundle);
					return;
				}
				// If this request fails, the whole consent answers an error and the token already
				// obtained is not sent.
				wsApi.getQihooToken(appId, uid, tkt, "", "360", new BasicWsApi.OnGetQihooTokenListener() {
					@Override
					public void onDone(int rcode, String rtnmsg, String taccesstoken, String tuid,
							String tcookie, String qcookie) {
						if (0 != rcode) {
							answerError(rcode);
							return;
						}
						KVUtils.put(bundle, "taccesstoken", taccesstoken);
						KVUtils.put(bundle, "tuid", tuid);
						answerResult(bundle);
					}
				});
			}
		});
	}

	/**
	 * The answers are posted to the UI thread because the request callbacks may arrive on another
	 * thread, and finish must run on the UI thread.
	 */
	private void answerResult(final Bundle bundle) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != response) {
					response.onResult(bundle);
				}
				finish();
			}
		});
	}

	private void answerError(final int rcode) {
		// Only the appId and the code are logged, never the tickets.
		LOG.e(TAG, "[appId:" + KVUtils.get(extras, "appId") + "] authorize failed(" + rcode + ")");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != response) {
					// The message is always null; the caller gets only the code.
					response.onError(rcode, null);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// an answer already sent makes this cancel a no-op
		if (null != response) {
			response.onCancel();
		}
		super.onDestroy();
	}

	private static String text(String key, String fallback) {
		String value = L10NString.getString(key);
		return TextUtils.empty(value) ? fallback : value;
	}
}
