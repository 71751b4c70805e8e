package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginUrlBuilder;

/**
 * Asks the open platform for the app's access token of the logged-in account (OAuth2 authorize,
 * response type token), sending the account's Q and T cookies. The answer is the service's JSON:
 * "content"/"access_token" holds the token.
 */
public class AccessTokenRequest extends AccessTokenFetcher {
	private static final String TAG = "Plugin.AccessTokenRequest";

	private final String qt;

	/**
	 * @param qt the cookies to authorize with ("Q=...; T=..."); null for the session's
	 */
	public AccessTokenRequest(Context context, Intent requestIntent, String qt) {
		super(context, null == requestIntent ? new Intent() : requestIntent);
		this.qt = qt;
	}

	@Override
	protected String doRequest(String... params) {
		String url = LoginUrlBuilder.buildAuthUrl(context, null, requestIntent);
		if (TextUtils.isEmpty(url)) {
			// Without a URL the answer is null, which the callback reads as failure.
			return null;
		}
		HttpExecutor client = HttpExecutor.newInstance(context);
		// An explicit qt is split at ";" and any spaces after it: "Q=a; T=b" gives {"Q=a", "T=b"}.
		// A null or empty qt uses the saved cookies.
		String[] cookies = TextUtils.isEmpty(qt) ? AccountInfo.getCookies() : qt.split(";\\s*");
		client.setCookies(cookies);
		String result = client.get(url);
		// Logs only whether an answer came, not its text.
		Logger.debug(TAG, "access token answered: ", !TextUtils.isEmpty(result));
		return result;
	}
}
