package com.calnolor.heepay.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calnolor.heepay.result.PayResult;
import com.calnolor.heepay.ui.base.BaseActivity;
import com.calnolor.heepay.ui.base.Constant;
import com.calnolor.heepay.util.Logger;
import com.calnolor.heepay.util.Session;

/**
 * The WeChat payment of one order: started with the extras tid (token), aid (merchant id) and bn
 * (merchant bill id). It checks the order, asks the server for the WeChat payment, opens WeChat
 * and, back from it, asks the server again whether the order is paid. It answers
 * RESULT_CODE_WELCOME with result_code "00" only when the server says the order is paid ("01"
 * unpaid or failed, "02" cancelled), or RESULT_CODE_WELCOME_ERROR when the order can't be handled;
 * result_message tells why.
 */
public class WelcomeActivity extends BaseActivity {
	private static final String TAG = "WelcomeActivity";

	// 已拉起微信，回来后查询支付结果
	private boolean wechatLaunched;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Answers that arrive after finishing are dropped, so a late task can't set a second
			// result.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case Constant.VALIDATE_SUCCESS:
				// The same message serves both checks: before WeChat it starts the payment set-up,
				// afterwards it carries the pay status.
				if (wechatLaunched) {
					onPayQueried((PayResult) msg.obj);
				} else {
					// Here this is the Handler, not the activity.
					initWechatPay(this);
				}
				break;
			case Constant.VALIDATE_FAILED:
				finishWithResult(Constant.RESULT_CODE_WELCOME_ERROR, "01", String.valueOf(msg.obj));
				break;
			case Constant.INIT_WECHAT_PAY_SUCCESS:
				openWechat((PayResult) msg.obj);
				break;
			case Constant.INIT_WECHAT_PAY_FAIL:
				finishWithResult(Constant.RESULT_CODE_WELCOME_ERROR, "01", String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// tid and bn must be non-empty; a missing aid reads as 0 and is not checked.
		if (extras == null || TextUtils.isEmpty(extras.getString("tid")) || TextUtils.isEmpty(extras.getString("bn"))) {
			finishWithResult(Constant.RESULT_CODE_WELCOME_ERROR, "01", "订单信息不完整");
			return;
		}
		this.session = new Session(extras.getString("tid"), extras.getInt("aid"), extras.getString("bn"));
		Constant.TOKEN_ID = this.session.tokenId;
		Constant.AGENT_ID = this.session.agentId;
		Constant.AGENT_BILL_ID = this.session.agentBillId;
		validate(this.handler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart only follows onStop, so the query runs only after the activity was fully
		// hidden, as when WeChat was opened.
		if (this.wechatLaunched) {
			// 从微信返回，向服务器查询订单是否已支付
			validate(this.handler);
		}
	}

	@Override
	public void onBackPressed() {
		// Always reports a cancellation, "02", even after WeChat was opened.
		finishWithResult(Constant.RESULT_CODE_WELCOME, "02", "支付已取消");
	}

	private void openWechat(PayResult result) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		// An answer without pay_url ends the order as an error.
		String payUrl = result.getString("pay_url");
		if (TextUtils.isEmpty(payUrl)) {
			finishWithResult(Constant.RESULT_CODE_WELCOME_ERROR, "01", "微信支付信息错误");
			return;
		}
		// Kept until finishWithResult clears the DataManager.
		this.dataManager.put("wechat_pay", result);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
			// Set only after startActivity returns, so a failed launch never leads to a pay query.
			this.wechatLaunched = true;
		} catch (ActivityNotFoundException e) {
			finishWithResult(Constant.RESULT_CODE_WELCOME_ERROR, "01", "请安装微信客户端");
		}
	}

	// 只有服务器确认已支付才算成功
	private void onPayQueried(PayResult result) {
		Logger.debug(TAG, "pay query: " + result);
		// Only pay_status "1" counts as paid; any other value or none reports "01".
		if ("1".equals(result.getString("pay_status"))) {
			finishWithResult(Constant.RESULT_CODE_WELCOME, "00", "");
		} else {
			finishWithResult(Constant.RESULT_CODE_WELCOME, "01", "未完成支付");
		}
	}

	private void finishWithResult(int resultCode, String code, String message) {
		Intent data = new Intent();
		data.putExtra("result_code", code);
		data.putExtra("result_message", message);
		setResult(resultCode, data);
		// Every exit through here empties the shared DataManager.
		this.dataManager.clear();
		finishActivity();
	}
}
