/*
 * Fetches the list of recommended users for the current account. dispatch runs the fetch on an
 * AsyncTask and passes the result to a callback, using a 400 error JSON when the result is empty.
 * requestRecommendUsers runs the same fetch on the calling thread and returns its text.
 * fetchRecommendUsers signs the request with a fresh DES key, decrypts the reply and normalizes
 * the "recommusers" array. It returns null when the reply is missing or lacks the expected
 * structure.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendUserTask implements PluginDispatcher.DispatcherListener {

	private static final String TAG = "Plugin.GetRecommendUserTask";
	private Context context;
	/**
	 * Overwritten by each fetch and used to sign the request and decrypt its reply.
	 */
	private String desKey;

	public RecommendUserTask(Context context) {
		this.context = context;
	}

	@Override
	public void dispatch(final Context c, final Intent intent,
			final IDispatcherCallback callback) {
		SocialLog.log(TAG, new Object[] { "run Entry!" });
		// The fetch reads this field rather than its own context argument, so the dispatcher's
		// context replaces the one given to the constructor.
		context = c;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				return RankDataLoader.load(context, new RankDataLoader.ParamsProvider<String>() {
					@Override
					public String provide() {
						return fetchRecommendUsers(context, intent);
					}
				});
			}

			@Override
			protected void onPostExecute(String result) {
				if (callback != null) {
					if (TextUtils.isEmpty(result)) {
						SocialLog.log(TAG, new Object[] { "GetRecommendUserTask result is null" });
						result = FriendsUtils.buildErrorResult(400, "http request exception");
						callback.onFinished(result);
					} else {
						SocialLog.log(TAG, new Object[] { "GetRecommendUserTask result is " + result });
						callback.onFinished(result);
					}
				}
			}

		};
		task.execute();
	}

	/**
	 * 拉取推荐玩友数据
	 */
	public String requestRecommendUsers(final Context c, final Intent intent) {
		return RankDataLoader.load(c, new RankDataLoader.ParamsProvider<String>() {
			@Override
			public String provide() {
				return fetchRecommendUsers(c, intent);
			}
		});
	}

	private String fetchRecommendUsers(Context c, Intent intent) {
		// URL
		String url = "https://api.social.example/11/friend/getrecommuser?";

		// 请求参数
		List<RequestParam> params = new ArrayList<RequestParam>();

		String appKey = RequestArgs.getAppKey(context, intent);

		String nonce = FriendsUtils.generateNonce();

		String token = AccountInfo.getAccessToken();

		// Only appid and nonce are signed parameters; the token and SDK version go in the URL
		// parameter list.
		params.add(new RequestParam("appid", appKey));
		params.add(new RequestParam("nonce", nonce));

        List<RequestParam> urlParams = new ArrayList<RequestParam>();

        urlParams.add(new RequestParam("access_token", token));
        String sdVersion = RequestParams.getSdkVersion();
        urlParams.add(new RequestParam("sdkver", sdVersion));
		desKey = FriendsUtils.generateDesKey();

		String signedUrl = FriendsUtils.buildSignedUrl(url, params, urlParams, urlParams,
				desKey);

		String responseContent = HttpServerAgent.fetchResult(context, signedUrl, desKey);

        SocialLog.log(TAG, new Object[] { "appid=" + appKey });
        SocialLog.log(TAG, new Object[] { "nonce=" + nonce });
        SocialLog.log(TAG, new Object[] { "access_token=***" });
        SocialLog.log(TAG, "sdkver = ", sdVersion);
        SocialLog.log(TAG, new Object[] { "DesKey=***" });
        SocialLog.log(TAG, new Object[] { "url=" + signedUrl });
        SocialLog.log(TAG, new Object[] { "result=" + responseContent });

		// A null reply is returned as null, and dispatch turns that into the 400 error.
		if (responseContent != null) {
			String result = FriendsUtils.decryptResponse(responseContent,
					desKey);
			SocialLog.log(TAG, "GetRecommendUserTask result is " + result);
			try {
				long defaultValue = 0L;
				// Puts a 0L default under "data" through putDefaultValue before that key is read.
				JSONObject data = new JSONObject(result);
                FriendsUtils.putDefaultValue(context, data, "data",
                        defaultValue);
				JSONObject valuse = data.getJSONObject("data");
				// getJSONObject and getJSONArray throw if "data" or "recommusers" is missing. The
				// catch turns that into a null result.
				JSONArray usersArray = valuse.getJSONArray("recommusers");
				// Edits the array in place, so data.toString() below includes the normalized users
				// inside the full decrypted reply.
				FriendsUtils.normalizeFriends(usersArray);

				responseContent = data.toString();
				SocialLog.log(TAG,
						"GetRecommendUserTask nick is " + responseContent);
			} catch (Exception e) {
				responseContent = null;
                SocialLog.logWarnWithError(TAG, "", e);
			}

		}
		return responseContent;
	}
}
