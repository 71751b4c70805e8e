/*
 * Builds the parameters for a notice request, signs them with the app secret and performs an HTTP
 * GET, returning the response body as the task result. The parameters come from the caller's
 * intent plus the app key, an encoded device id and the current time in milliseconds.
 */
package com.qihoo.gamecenter.sdk.support.notice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.SdkAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.TreeMap;

public class NoticeTask extends SdkAsyncTask {
	/**
	 * Field initializers run after super(context, intent) returns, so they read the inherited
	 * context field.
	 */
	private String appKey = DisplayUtil.getAppKey(context);
	private String secret = DisplayUtil.getAppSecret(context);
	private String deviceId = DisplayUtil.getDeviceId(context);

	private HttpExecutor httpClient;

	public NoticeTask(Context context, Intent intent) {
		super(context, intent);
		httpClient = HttpExecutor.newInstance(context);
	}

	@Override
	public String runInBackground(String... params) {
		// A TreeMap keeps keys sorted, so the query is built in the same order on every request;
		// keys the intent lacks map to null.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("app_key", appKey);

		treeMap.put("ex_notice_id", intent.getStringExtra("ex_notice_id"));
		treeMap.put("type_id", intent.getStringExtra("type_id"));
		treeMap.put("user_id", intent.getStringExtra("user_id"));
		treeMap.put("mid", PasswordEncoder.encode(deviceId));
		treeMap.put("t", String.valueOf(System.currentTimeMillis()));

		String url = "https://games.example/mobile/get_app_notice.json?";
		url += DisplayUtil.buildSignedQuery(treeMap, secret);
		SupportLogger.info("NoticeTask", "url = ", url);
		return httpClient.get(url);
	}

	@Override
	public Object doInBackground(Object[] params) {
		return runInBackground((String[]) params);
	}
}
