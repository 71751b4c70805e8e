package com.fentenix.interfaces;

import android.os.AsyncTask;

/**
 * 在后台执行、把结果交给 Callback 的任务
 */
public abstract class AbstractAsyncTask extends AsyncTask<Object, Void, Object> {

	public interface Callback {
		void onCallback(Object obj);
	}

	private final Callback callback;

	protected AbstractAsyncTask(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Hands the result to the callback on the main thread; with no callback it is dropped.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onCallback(result);
		}
	}
}
