/*
 * Runs a background HTTP GET of the forum configuration for this app's key and hands the raw
 * response body to the listener given to start(). Callers in BBSHelper and BBSView read
 * content.forum_url from it.
 */
package com.qihoo.gamecenter.sdk.support.bbs.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.SdkAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class ForumTask extends SdkAsyncTask<String, String, String> {
	
    private HttpExecutor httpClient;

	public ForumTask(Context context, Intent reqParams) {
		super(context, reqParams);
	    this.httpClient = HttpExecutor.newInstance(context);
	}
	@Override
	protected String runInBackground(String... params) {
		return httpClient.get(String.format("https://gamecenter.example/mobile/forum.json?app_key=%1$s", DisplayUtil.getAppKey(context)));
	}

}
