package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game: it starts the SDK, hands the function code and the other extras it was started with to
 * Matrix (to invokeActivity when the boolean extra "invoke_activity" is true, to execute otherwise)
 * and shows each result the SDK reports, one a line, and logs it. Started again while it runs, it
 * hands the new intent's function code and extras to Matrix the same way. Started with the boolean
 * extra "show_chat" true, it turns the SDK's chat on (Matrix.setFlag before Matrix.init).
 * <p>
 * As a game keeps its player's login, it keeps the access token of the last login result and adds
 * it to a pay job's extras ("access_token") when the caller gave none. The pay jobs also take the
 * player's qid ("qihoo_user_id"), which the login result doesn't carry: a game's server learns it
 * from the account service with the token; this game, which has no server, is given it.
 */
public class GameActivity extends Activity {

	static final String TAG = "GameActivity";

	TextView results;

	/** the access token of the last login result, null before one */
	private volatile String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		results = new TextView(this);
		setContentView(results);
		if (getIntent().getBooleanExtra("show_chat", false)) {
			Matrix.setFlag(Matrix.FLAG_SHOW_CHAT);
		}
		Matrix.init(this);
		if (savedInstanceState == null) {
			play(getIntent());
		}
	}

	/** Started again with a function code (the next job): it goes to Matrix as the first did. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		play(intent);
	}

	private void play(Intent intent) {
		if (!intent.hasExtra("function_code")) {
			return;
		}
		Intent call = new Intent();
		call.putExtras(intent);
		int functionCode = intent.getIntExtra("function_code", 0);
		if ((functionCode & 0xFFFFFF00) == ProtocolConfigs.FUNC_CODE_MASK_PAY && !call.hasExtra("access_token")
				&& accessToken != null) {
			call.putExtra("access_token", accessToken);
		}
		IDispatcherCallback callback = new IDispatcherCallback() {
			@Override
			public void onFinished(final String data) {
				Log.i(TAG, "result: " + data);
				keepLogin(data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						results.append(data + "\n");
					}
				});
			}
		};
		if (intent.getBooleanExtra("invoke_activity", false)) {
			Matrix.invokeActivity(this, call, callback);
		} else {
			Matrix.execute(this, call, callback);
		}
	}

	/** a login result ({"errno":0,...,"data":{"access_token":...}}) gives the token kept */
	private void keepLogin(String data) {
		try {
			String token = new JSONObject(data).getJSONObject("data").optString("access_token");
			if (token.length() > 0) {
				accessToken = token;
			}
		} catch (JSONException | RuntimeException e) {
			// not a login result
		}
	}

	@Override
	protected void onDestroy() {
		Matrix.destroy(this);
		super.onDestroy();
	}
}
