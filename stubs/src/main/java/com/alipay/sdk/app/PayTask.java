/*
 * Stand-in for the Alipay SDK's PayTask. No Alipay payment can be made here: every payment answers
 * unpaid, in the result format the SDK's callers parse.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Always unpaid: status 4000, Alipay is not available. */
	public String pay(String payInfo) {
		// payInfo is ignored here; the real SDK starts a payment with it.
		return "resultStatus={4000};memo={Alipay is not available};result={}";
	}
}
