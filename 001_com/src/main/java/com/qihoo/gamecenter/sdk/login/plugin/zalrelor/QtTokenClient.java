package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the Q and T cookies of a 360 account from its access token (account service method
 * "UserIntf.getCookieByToken"), so that a ZalreLor login can go on as a 360 login.
 */
public class QtTokenClient {
	private static final String TAG = "QtTokenClient";

	public interface QtTokenCallback {
		public void onResult(QtTokenResult result);
	}

	public static class QtTokenResult {
		public int errorCode = -1;
		public String errorMessage = "";
		/** the 360 access token the cookies were issued for */
		public String accessToken;
		public String q;
		public String t;

		public boolean isSuccess() {
			return 0 == errorCode && !TextUtils.isEmpty(q) && !TextUtils.isEmpty(t);
		}
	}

	/**
	 * Asks in the background; the callback hears on the main thread.
	 */
	public static void requestQt(final Context context, final String accessToken, final String qid,
			final QtTokenCallback callback) {
		new AsyncTask<Void, Void, QtTokenResult>() {
			@Override
			protected QtTokenResult doInBackground(Void... params) {
				return request(context, accessToken, qid);
			}

			@Override
			protected void onPostExecute(QtTokenResult result) {
				if (null != callback) {
					callback.onResult(result);
				}
			}
		}.execute();
	}

	private static QtTokenResult request(Context context, String accessToken, String qid) {
		QtTokenResult result = new QtTokenResult();
		result.accessToken = accessToken;
		if (TextUtils.isEmpty(accessToken)) {
			result.errorMessage = "no access token";
			return result;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.getCookieByToken");
		params.put("access_token", accessToken);
		params.put("qid", qid);
		params.put("des", "0");
		String url = RequestSigner.buildUrl(params, DisplayUtil.getAppId(context));
		String content = HttpServerAgent.fetchResult(context, url);
		try {
			JSONObject json = new JSONObject(content);
			result.errorCode = json.optInt("errno", 0);
			result.errorMessage = json.optString("errmsg", "");
			result.q = json.optString("q", null);
			result.t = json.optString("t", null);
		} catch (Exception e) {
			Logger.error(TAG, "qt answer unreadable", e);
			result.errorCode = -1;
			result.errorMessage = "invalid response";
		}
		return result;
	}
}
