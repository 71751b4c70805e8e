/*
 * Starts the suspend feature: init logs the call, then gets the SuspendService instance for the
 * given activity and calls its onCreate with that same activity.
 */
package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;

public class QSuspendAgent {
	private static final String TAG = "QSuspendAgent";

	public static void init(Activity activity) {
		SupportLogger.info(TAG, " come to  init. init Suspend LocalService");
		SuspendService.getInstance(activity).onCreate(activity);
	}

}
