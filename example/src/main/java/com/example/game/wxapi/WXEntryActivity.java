package com.example.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * The page WeChat starts with its answer to a share (the SDK looks for it by this name): it hands
 * the intent WeChat started it with to the SDK and closes.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy of the intent WeChat started this page with, so its extras (such as
		// wx_resp_errcode and wx_transaction) reach the SDK along with the added function code.
		Intent call = new Intent(getIntent());
		call.putExtra("function_code", ProtocolConfigs.FUNC_CODE_HANDEL_WEIXIN_CALLBACK);
		Matrix.execute(this, call, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.i("WXEntryActivity", "result: " + data);
			}
		});
		// Closes at once; the SDK's answer only reaches the log.
		finish();
	}
}
