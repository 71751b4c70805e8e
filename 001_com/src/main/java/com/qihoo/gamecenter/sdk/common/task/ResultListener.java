package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

/**
 * Receives the result of an SdkAsyncTask on the UI thread.
 */
public interface ResultListener {

	/**
	 * @param result
	 *            the task's result, null if it produced none
	 * @param context
	 *            the task's context
	 */
	public void onResult(String result, Context context);
}
