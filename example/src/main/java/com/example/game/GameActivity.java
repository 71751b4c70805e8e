package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * The game: it starts the SDK, hands the function code and the other extras it was started with to
 * Matrix (to invokeActivity when the boolean extra "invoke_activity" is true, to execute otherwise)
 * and shows each result the SDK reports, one a line, and logs it. Started again while it runs, it
 * hands the new intent's function code and extras to Matrix the same way.
 */
public class GameActivity extends Activity {

	static final String TAG = "GameActivity";

	TextView results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		results = new TextView(this);
		setContentView(results);
		Matrix.init(this);
		play(getIntent());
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
		IDispatcherCallback callback = new IDispatcherCallback() {
			@Override
			public void onFinished(final String data) {
				Log.i(TAG, "result: " + data);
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

	@Override
	protected void onDestroy() {
		Matrix.destroy(this);
		super.onDestroy();
	}
}
