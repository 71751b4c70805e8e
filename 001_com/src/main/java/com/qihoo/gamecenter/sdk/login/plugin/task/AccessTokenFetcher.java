package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * A request of the account service run in the background (doRequest); its answer, the server's
 * text or null, goes to the callback on the main thread. Each fetcher runs once.
 */
public abstract class AccessTokenFetcher extends AsyncTask<Object, Void, Object> {

	protected Context context;
	protected Intent requestIntent;

	private AccessTokenCallback tokenCallback = null;
	private VerifyCodeCallback verifyCallback = null;

	public AccessTokenFetcher(Context context, Intent requestIntent) {
		this.context = context;
		this.requestIntent = requestIntent;
	}

	/**
	 * Sends the request and answers its text, null when it failed.
	 */
	protected abstract String doRequest(String... params);

	@Override
	protected Object doInBackground(Object... params) {
		// Arguments given to execute are ignored; doRequest always gets an empty array.
		return doRequest(new String[0]);
	}

	public void request(AccessTokenCallback callback) {
		this.tokenCallback = callback;
		// An AsyncTask executes only once, so a second request or start on the same fetcher
		// throws.
		execute((Object[]) new String[0]);
	}

	public void start(VerifyCodeCallback callback) {
		this.verifyCallback = callback;
		execute((Object[]) new String[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread; a null result stays null rather than becoming "null".
		String text = (null == result) ? null : result.toString();
		if (null != tokenCallback) {
			tokenCallback.onResult(text, context);
		}
		if (null != verifyCallback) {
			verifyCallback.onResult(text, context);
		}
	}
}
