package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.user.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取账号安全信息
 * 
 * Asks the account service for the secure phone and email of the logged in user (the session's
 * cookies say who), as CommonAccount.getUserInfo with fields "secmobile,secemail". The reply
 * goes to the callback on the UI thread.
 */
public class SecurityInfoTask extends AsyncTask<String, Void, String> {

	private final Context context;
	private CancelableCallback callback;

	public SecurityInfoTask(Context context) {
		this.context = context;
	}

	/**
	 * @param params
	 *            the account asked about, sent as "account" when given
	 */
	public void runInBackground(CancelableCallback callback, String... params) {
		// Set before execute so onPostExecute finds it; AsyncTask runs an instance only once, so
		// each call needs a new task.
		this.callback = callback;
		execute(params);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("method", "CommonAccount.getUserInfo");
		args.put("fields", "secmobile,secemail");
		args.put("des", "0");
		// With no first param, or an empty one, the account is left out and the cookies alone pick
		// the user.
		String account = params != null && params.length > 0 ? params[0] : null;
		if (!TextUtils.isEmpty(account)) {
			args.put("account", account);
		}
		String url = RequestSigner.buildUrl(args, String.valueOf(AppInfo.getAppId(context)));
		HttpExecutor executor = HttpExecutor.newInstance(context);
		executor.setCookies(UserSession.getCookieArray());
		return executor.get(url);
	}

	@Override
	protected void onPostExecute(String result) {
		// Null when the task was started through execute rather than runInBackground; the result
		// is then dropped.
		if (callback != null) {
			callback.onResult(result, context);
		}
	}
}
