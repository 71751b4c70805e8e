package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.user.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户信息
 * 
 * Asks the account service for the logged in user's info (CommonAccount.getUserInfo, the
 * session's cookies say who). The listener gets HttpExecutor's reply, whose content is the
 * service's {"errno", "errmsg", "data"}.
 */
public class UserInfoTask extends SdkAsyncTask<String, Void, String> {

	public UserInfoTask(Context context) {
		super(context, null);
	}

	@Override
	protected String runInBackground(String... params) {
		// Params are ignored: unlike SecurityInfoTask, no "fields" or "account" is sent, only the
		// method and "des".
		Map<String, String> args = new HashMap<String, String>();
		args.put("method", "CommonAccount.getUserInfo");
		args.put("des", "0");
		String url = RequestSigner.buildUrl(args, String.valueOf(AppInfo.getAppId(context)));
		HttpExecutor executor = HttpExecutor.newInstance(context);
		// Without the session cookies the service can't tell which user is meant.
		executor.setCookies(UserSession.getCookieArray());
		return executor.get(url);
	}
}
