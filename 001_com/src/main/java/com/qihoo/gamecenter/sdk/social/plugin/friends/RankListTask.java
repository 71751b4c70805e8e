/*
 * Serves rank-list requests from the plugin dispatcher and delivers the result as a JSON string to
 * the caller's callback. In offline mode, RankListCache reads a response saved earlier under a key
 * built from the paging and order extras. Otherwise an AsyncTask calls fetchRankList through
 * RankDataLoader on a worker thread. fetchRankList signs the request with a fresh DES key, fetches
 * and parses the response, resolves nicknames and caches successful replies under the same key.
 * Both paths replace an empty result with a 400 error JSON before calling the callback on the main
 * thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankListTask implements PluginDispatcher.DispatcherListener {

	private static final String TAG = "Plugin.GetRankListTask";
	private Context context;
	/**
	 * Replaced on every fetchRankList call; the same key must sign the URL, fetch the response and
	 * parse it, so all three steps read this field.
	 */
	private String desKey;

	public RankListTask(Context context) {
		this.context = context;
	}

	/**
	 * Offline path: it reads only from the response cache that saveCache fills, and never touches
	 * the network.
	 */
	private static class RankListCache {
		/**
		 * 离线模式拉取数据
		 */
		public static void loadOffline(final Context context,
				final Intent intent, final IDispatcherCallback callback) {
			SocialLog.log("GetRankListTaskOfflineMode", "run Entry!");
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// A stored current user is required; without one the cache is not consulted
					// and an errno-0 "no data found" error is returned.
					String result = LocalCache.getCurrentUser(context);
					if (TextUtils.isEmpty(result)) {
						return FriendsUtils.buildErrorResult(
								0,
								"no data found");
					} else {

						// 读取缓存
						String cacheKey = buildCacheKey(intent);
						result = OfflineCacheManager.getUserCache(context,
								cacheKey);
						if (TextUtils.isEmpty(result)) { // 无缓存
							return FriendsUtils.buildErrorResult(
									0,
									"no data found");
						}
						return result;
					}
				}

				@Override
				protected void onPostExecute(String result) {
					if (callback != null) {
						if (TextUtils.isEmpty(result)) {
							SocialLog.log("GetRankListTaskOfflineMode",
									"GetRankListTask result is null");
							result = FriendsUtils.buildErrorResult(
									400,
									"http request exception");
							callback.onFinished(result);
						} else {
							SocialLog.log("GetRankListTaskOfflineMode",
									new Object[] { "GetRankListTask result is "
											+ result });
							callback.onFinished(result);
						}
					}
				}
			}.execute();
		}

		/**
		 * Example: start "0", count "20", topnid "5", orderby "0" gives
		 * "GetRankListTaskCache_0_20_5_asc". A missing extra is appended as the text "null".
		 */
		public static String buildCacheKey(Intent intent) {
			StringBuilder key = new StringBuilder();
			String start = intent.getStringExtra("start");
			String count = intent.getStringExtra("count");
			String topnid = intent.getStringExtra("topnid");
			String orderby = intent.getStringExtra("orderby");
			// Uses the same order rule as fetchRankList, so a saved entry and a later offline
			// lookup get the same key. Only "0" means ascending; empty, null or any other value
			// means "desc".
			if (TextUtils.isEmpty(orderby) || !"0".equals(orderby)) {
				orderby = "desc";
			} else {
				orderby = "asc";
			}

			key.append("GetRankListTaskCache_").append(start).append("_")
					.append(count).append("_").append(topnid).append("_")
					.append(orderby);
			return key.toString();
		}
	}

	@Override
	public void dispatch(final Context c, final Intent intent,
			final IDispatcherCallback callback) {
		SocialLog.log(TAG, "begin GetRankListTask... ");
		// The mode is checked on each dispatch, so one instance can serve both paths.
		if (AccountInfo.isOfflineMode()) {
			RankListCache.loadOffline(c, intent, callback);
		} else {
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					// The network fetch runs on the worker thread; onPostExecute then runs on the
					// main thread.
					return RankDataLoader.load(context, new RankDataLoader.ParamsProvider<String>() {
						@Override
						public String provide() {
							return fetchRankList(intent);
						}
					});

				}

				@Override
				protected void onPostExecute(String result) {
					// With a null callback the fetch, and any cache write, still happen, but the
					// result is dropped.
					if (callback != null) {
						if (TextUtils.isEmpty(result)) {
							SocialLog.log(TAG,
									new Object[] { "GetRankListTask result is "
											+ result });
							result = FriendsUtils.buildErrorResult(
									400,
									"http request exception");
							callback.onFinished(result);
						} else {
							SocialLog.log(TAG,
									new Object[] { "GetRankListTask result is "
											+ result });
							callback.onFinished(result);
						}
					}
				}

			};
			task.execute();
		}
	}

	/**
	 * 保存离线缓存
	 */
	private void saveCache(Context context, Intent intent, String responseContent) {
		if (!AccountInfo.isCacheEnabled()) {
			return;
		}

		String cacheKey = RankListCache.buildCacheKey(intent);
		if (!TextUtils.isEmpty(responseContent)) {
			try {
				JSONObject newJson = new JSONObject(responseContent);
				int errno = newJson.optInt("errno", -1);
				if (errno == 0) {
					// Clears the old entry before saving so the key keeps only the newest page.
					OfflineCacheManager.clearUserCache(context, cacheKey);
					OfflineCacheManager.saveUserCache(context, cacheKey,
							responseContent);
				}
			} catch (JSONException e) {
				SocialLog.logWarn(TAG, "GetRankListTask setCache error is "
						+ e.getLocalizedMessage());
				SocialLog.logWarnWithError(TAG, "", e);
			}
		}
	}

	/**
	 * 拉取排行榜
	 */
	private String fetchRankList(Intent intent) {

		// URL
		String url = "https://api.social.example/11/rank/getall?";

		// 请求参数
		List<RequestParam> params = new ArrayList<RequestParam>();

		String appKey = RequestArgs.getAppKey(context, intent);
		String nonce = FriendsUtils.generateNonce();
		String topnid = intent.getStringExtra("topnid");
		String orderby = intent.getStringExtra("orderby");	//排序	0 升序, 1 降序
		String startIndex = intent.getStringExtra("start");
		String count = intent.getStringExtra("count");

		String token = AccountInfo.getAccessToken();

		// These signed parameters carry the rank query; access_token and sdkver go in the separate
		// URL parameter list.
		params.add(new RequestParam("appid", appKey));
		params.add(new RequestParam("nonce", nonce));
		params.add(new RequestParam("topnid", topnid));
		params.add(new RequestParam("start", startIndex));
		params.add(new RequestParam("count", count));
		if(TextUtils.isEmpty(orderby) || !"0".equals(orderby)) {
			params.add(new RequestParam("orderby", "desc"));
		} else {
			params.add(new RequestParam("orderby", "asc"));
		}
        List<RequestParam> urlParams = new ArrayList<RequestParam>();

        urlParams.add(new RequestParam("access_token", token));
        String sdVersion = RequestParams.getSdkVersion();
        urlParams.add(new RequestParam("sdkver", sdVersion));
		// A new key per request; it must stay unchanged until parseResponse below has used it.
		desKey = FriendsUtils.generateDesKey();

		String signedUrl = FriendsUtils.buildSignedUrl(url, params, urlParams, urlParams, desKey);

		String responseContent = HttpServerAgent.fetchResult(context,
				signedUrl, desKey);

        SocialLog.log(TAG, new Object[] { "appid=" + appKey });
        SocialLog.log(TAG, new Object[] { "nonce=" + nonce });
        SocialLog.log(TAG, new Object[] { "topnid=" + topnid });
        SocialLog.log(TAG, new Object[] { "start=" + startIndex });
        SocialLog.log(TAG, new Object[] { "count=" + count });
        // The token and DES key are masked in the logs; the other values are logged as-is.
        SocialLog.log(TAG, new Object[] { "access_token=***" });
        SocialLog.log(TAG, "sdkver = ", sdVersion);
		SocialLog.log(TAG, new Object[] { "orderby=" + orderby });
        SocialLog.log(TAG, new Object[] { "DesKey=***" });
        SocialLog.log(TAG, new Object[] { "url=" + url });
        SocialLog.log(TAG, new Object[] { "result=" + responseContent });

		HttpResponse2 response = FriendsUtils.parseResponse(TAG, context,
				responseContent, desKey, signedUrl);

		// If parsing yields no JSON, the text from fetchResult is returned unchanged and nothing
		// is cached.
		if (response != null && response.json != null) {
			// Fills in nickname data in the parsed JSON before it is turned back into text, so the
			// cache and the callback both receive the resolved names.
			RankFriendListTask.resolveNicknames(context, response.json);

			responseContent = FriendsUtils.getResponseText(response);

			SocialLog.log(TAG, "GetRankListTask nick is " + responseContent);

			saveCache(context, intent, responseContent);
		}

		return responseContent;
	}
}
