package com.qihoo.gamecenter.sdk.login.plugin.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上行短信注册
 *
 * Registers the phone's own number: the phone sends an SMS holding a random code to the account
 * service's SMS number, and the service, which then knows the number the code came from,
 * registers it (or finds its account). The SDK asks the service about the code
 * (CommonAccount.checkMobileSmsReg) until it answers with the account ("mobile") and a login
 * token ("tmptoken"), errno 0 for a new account and 1037 for one that existed, or until the wait
 * is over.
 * <p>
 * The callback hears, on the main thread, a map whose "result" is the service's last answer
 * (JSON text); errno 9997 when the phone has no SIM card to send from, -1 when the SMS could not
 * be sent or the service never answered.
 */
public class UpLineSmsRegister {
	private static final String TAG = "Plugin.UpLineSmsRegister";

	/** The account service's number that takes the registration SMS; a setting of the deployment. */
	private static final String SMS_NUMBER = "YOUR_SMS_NUMBER";

	/** errno of a phone without a SIM card ready to send */
	private static final int ERRNO_NO_SIM = 9997;

	private static final int ERRNO_FAILED = -1;

	/** the service is asked this many times, this far apart */
	private static final int CHECK_TIMES = 10;
	/**
	 * Ten checks three seconds apart, so a registration waits at least 30 seconds plus request
	 * time before giving up.
	 */
	private static final long CHECK_INTERVAL = 3000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void startRegister(final Activity activity, final Intent intent, final RegisterResponseCallback callback) {
		// Without a SIM the answer is immediate, and no thread is started.
		if (!RequestParams.hasSimCard(activity)) {
			reply(callback, error(ERRNO_NO_SIM, "no sim card"));
			return;
		}
		// A number that is not all digits ends the registration with -1 before any SMS is sent.
		if (!TextUtils.isDigitsOnly(SMS_NUMBER)) {
			Logger.debug(TAG, "no registration sms number set");
			reply(callback, error(ERRNO_FAILED, "sms registration not available"));
			return;
		}
		// Runs on its own thread, since register sleeps and makes network calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				reply(callback, register(activity, intent));
			}
		}, TAG).start();
	}

	private String register(Context context, Intent intent) {
		// The same code goes in the SMS and in the check URL; the service matches the two.
		String randCode = InputValidator.randomRegisterCode(context);
		try {
			SmsManager.getDefault().sendTextMessage(SMS_NUMBER, null, randCode, null, null);
		} catch (Exception e) {
			Logger.error(TAG, "registration sms not sent", e);
			return error(ERRNO_FAILED, "sms not sent");
		}
		// Stays null when unreadable; the check is still sent.
		String deviceId = null;
		try {
			deviceId = InputValidator.getDeviceId3(context);
		} catch (Exception e) {
			Logger.debug(TAG, "device id unreadable: ", e);
		}
		String url = InputValidator.getUpLineRegSmsCheckUrl(context, randCode, deviceId, IntentExtras.getFrom(intent));
		if (TextUtils.isEmpty(url)) {
			return error(ERRNO_FAILED, "registration request incomplete");
		}
		String answer = null;
		for (int i = 0; i < CHECK_TIMES; i++) {
			try {
				// Waiting before each check gives the SMS time to arrive; an interrupt ends the
				// wait and keeps the last answer.
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
			String response = HttpServerAgent.fetchResult(context, url);
			// An empty answer never overwrites an earlier one.
			if (TextUtils.isEmpty(response)) {
				continue;
			}
			answer = response;
			try {
				JSONObject json = new JSONObject(response);
				int errno = json.optInt("errno", ERRNO_FAILED);
				// Only errno 0 or 1037 with a tmptoken stops the polling; any other answer is kept
				// and polling goes on.
				if ((0 == errno || 1037 == errno) && json.has("tmptoken")) {
					break;
				}
			} catch (Exception e) {
				Logger.debug(TAG, "answer is not JSON: ", response);
			}
		}
		return null == answer ? error(ERRNO_FAILED, "no answer") : answer;
	}

	private void reply(final RegisterResponseCallback callback, String result) {
		if (null == callback) {
			return;
		}
		final Map response = new HashMap();
		response.put("result", result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onRegisterResponse(response);
			}
		});
	}

	private static String error(int errno, String message) {
		return RequestParams.buildErrorResult(errno, message);
	}
}
