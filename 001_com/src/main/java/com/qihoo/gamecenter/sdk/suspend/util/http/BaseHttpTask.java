package com.qihoo.gamecenter.sdk.suspend.util.http;

/**
 * A request of the floating helper. HttpRequests runs it and hands the result to onFinish on the
 * UI thread.
 */
public abstract class BaseHttpTask {

	/**
	 * Called once per request with a result that is never null.
	 */
	protected abstract void onFinish(HttpResult response);
}
