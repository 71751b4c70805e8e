package com.qihoo.gamecenter.sdk.suspend.util.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * Starts the requests of the floating helper.
 */
public class HttpRequests {

	/**
	 * Builds the GET url from apiUrl (which ends in "?" or already has a query) and params, adds
	 * "appid" from appId when params have none, and with withAccount the logged-in account's qid
	 * and access_token. Must be called on the UI thread; the result goes to listener.onFinish.
	 */
	public static HttpRequestTask execute(Context context, String apiUrl, Map<String, String> params,
			BaseHttpTask listener, String appId, boolean withAccount) {
		StringBuilder url = new StringBuilder(apiUrl);
		// Only a key spelled exactly "appid" counts, so the appId argument never duplicates a
		// caller-supplied one.
		boolean hasAppId = false;
		if (null != params) {
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				if ("appid".equals(entry.getKey())) {
					hasAppId = true;
				}
				appendParam(url, entry.getKey(), entry.getValue());
			}
		}
		if (!hasAppId && !TextUtils.isEmpty(appId)) {
			appendParam(url, "appid", appId);
		}
		if (withAccount) {
			// A missing qid or token is sent with an empty value, not left out.
			appendParam(url, "qid", AccountInfo.getQid());
			appendParam(url, "access_token", AccountInfo.getAccessToken());
		}
		HttpRequestTask task = new HttpRequestTask(context, url.toString(), listener);
		// AsyncTask.execute has to be called on the UI thread.
		task.execute();
		return task;
	}

	private static void appendParam(StringBuilder url, String key, String value) {
		// An empty url counts as ending in "?".
		char last = url.length() > 0 ? url.charAt(url.length() - 1) : '?';
		if ('?' != last && '&' != last) {
			url.append(url.indexOf("?") >= 0 ? '&' : '?');
		}
		// A null value is sent as "key=" with an empty value.
		url.append(Uri.encode(key)).append('=').append(Uri.encode(null == value ? "" : value));
	}
}
