package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * A background job with a text result: runInBackground runs off the UI thread and its result
 * goes to the listener given to start.
 */
public abstract class SdkAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context context;
	protected Intent intent;
	private ResultListener listener;

	public SdkAsyncTask(Context context, Intent intent) {
		// The context is held strongly for the job's whole life and is handed to the listener.
		this.context = context;
		this.intent = intent;
	}

	protected abstract String runInBackground(String... params);

	/**
	 * Starts the job; params reach runInBackground.
	 */
	@SuppressWarnings("unchecked")
	public void start(ResultListener listener, String... params) {
		// The listener is set before execute, so it is already in place when the result arrives.
		this.listener = listener;
		// The array stays a String[], as runInBackground takes it.
		execute((Params[]) (params == null ? new String[0] : params));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Result doInBackground(Params... params) {
		// This cast holds only because start always passes a String[]. Params must be Strings.
		return (Result) runInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Result result) {
		// runInBackground's String is the value that Result carries.
		deliverResult((String) result);
	}

	/**
	 * Hands the result to the listener, unless the job was cancelled.
	 */
	protected void deliverResult(String result) {
		// With no listener, or once the job is cancelled, the result is dropped.
		if (listener != null && !isCancelled()) {
			listener.onResult(result, context);
		}
	}
}
