/*
 * Handles a friend-ranking request from the plugin dispatcher and hands a JSON string to the
 * caller's IDispatcherCallback. When online, a background task builds a signed request from the
 * intent's paging and ordering extras and fetches it with a fresh per-request key. The response is
 * parsed with that same key, then nicknames are rewritten, contacts are saved, and a successful
 * result is cached. In offline mode, OfflineRankLoader returns the cached result stored under the
 * same key, so both paths depend on buildCacheKey producing identical keys for identical extras.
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
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFriendListTask implements PluginDispatcher.DispatcherListener
{
  private static final String TAG = "Plugin.GetRankFriendListTask";
  /**
   * Context used for all background work, request arguments and caching, instead of the context
   * passed to dispatch.
   */
  Context appContext;
  /**
   * Regenerated on every online request; it signs the URL and is then needed again to fetch and
   * parse that same response. One instance running overlapping requests shares this single field.
   */
  String desKey;

  public RankFriendListTask(Context context)
  {
    this.appContext = context;
  }

  public void dispatch(Context paramContext, final Intent paramIntent, final IDispatcherCallback paramIDispatcherCallback)
  {
    SocialLog.log("Plugin.GetRankFriendListTask", new Object[] { "begin GetRankFriendListTask... " });
    // Offline mode never touches the network and answers only from cache.
    if (AccountInfo.isOfflineMode())
    {
      OfflineRankLoader.runOfflineTask(paramContext, paramIntent, paramIDispatcherCallback);
      return;
    }
    new AsyncTask<Void, Void, String>()
    {
      @Override
      protected String doInBackground(Void... paramAnonymousArrayOfVoid)
      {
        // RankDataLoader decides when the provider runs, so requestRankList's network call and
        // side effects happen on this background thread.
        return RankDataLoader.load(RankFriendListTask.this.appContext, new RankDataLoader.ParamsProvider<String>()
        {
          @Override
          public String provide()
          {
            return requestRankList(paramIntent);
          }
        });
      }

      @Override
      protected void onPostExecute(String paramAnonymousString)
      {
        // Runs on the main thread, as AsyncTask guarantees. If the callback is null, the result is
        // dropped.
        if (paramIDispatcherCallback != null)
        {
          // An empty or null result is replaced with a 400 error, so the callback never receives
          // an empty string from this path.
          if (TextUtils.isEmpty(paramAnonymousString))
          {
            SocialLog.log("Plugin.GetRankFriendListTask", new Object[] { "GetRankFriendListTask result is " + paramAnonymousString });
            paramAnonymousString = FriendsUtils.buildErrorResult(400, "http request exception");
            paramIDispatcherCallback.onFinished(paramAnonymousString);
            return;
          }
          SocialLog.log("Plugin.GetRankFriendListTask", new Object[] { "GetRankFriendListTask result is " + paramAnonymousString });
          paramIDispatcherCallback.onFinished(paramAnonymousString);
        }
      }

      // Stores a successful response so it can be served in offline mode.
      private void cacheResult(Context context, Intent intent, String result)
      {
        // If caching is disabled, nothing is written and offline mode will later report "no data
        // found".
        if (!AccountInfo.isCacheEnabled())
          return;
        String cacheKey = OfflineRankLoader.buildCacheKey(intent);
        if (!TextUtils.isEmpty(result))
        {
          try
          {
            // Only responses whose errno is 0 are cached. A missing errno defaults to -1 and is
            // skipped, and text that is not JSON is logged instead of stored.
            if (new JSONObject(result).optInt("errno", -1) == 0)
            {
              // The old entry is cleared before saving, so the key holds only the latest
              // successful page.
              OfflineCacheManager.clearUserCache(context, cacheKey);
              OfflineCacheManager.saveUserCache(context, cacheKey, result);
            }
          }
          catch (JSONException e)
          {
            SocialLog.logWarn(TAG, "GetRankListTask setCache error is " + e.getLocalizedMessage());
            SocialLog.logWarnWithError(TAG, "", e);
          }
        }
      }

      // Returns the text handed to the callback: a local error, the raw fetch result, or the
      // parsed and enriched response text.
      private String requestRankList(Intent intent)
      {
        // This flag chooses between the two endpoint paths; the other extras are sent either way.
        boolean fetchPlatformFriends = intent.getBooleanExtra("fetch_platform_friends", false);
        String baseUrl = "http://relation.gamebox.example/11" + (fetchPlatformFriends ? "/rank/get?" : "/rank/getapp?");
        List params = new ArrayList();
        String appId = RequestArgs.getAppKey(RankFriendListTask.this.appContext, intent);
        String nonce = FriendsUtils.generateNonce();
        String topnid = intent.getStringExtra("topnid");
        String orderby = intent.getStringExtra("orderby");
        String start = intent.getStringExtra("start");
        String count = intent.getStringExtra("count");
        String accessToken = AccountInfo.getAccessToken();
        params.add(new RequestParams.RequestParam("appid", appId));
        params.add(new RequestParams.RequestParam("nonce", nonce));
        params.add(new RequestParams.RequestParam("topnid", topnid));
        params.add(new RequestParams.RequestParam("start", start));
        params.add(new RequestParams.RequestParam("count", count));
        // A count that is given must be at least 20.
        if (!TextUtils.isEmpty(count))
        {
          // A count that cannot be parsed keeps the value 0, so the check below rejects it.
          int countValue = 0;
          try
          {
            countValue = Integer.parseInt(count);
          }
          catch (Exception e)
          {
          }
          // For example, count "15" or "abc" returns a 400 error before any network call, while
          // "25" passes. A null or empty count skips this check, although the parameter has
          // already been added.
          if (countValue < 20)
            return FriendsUtils.buildErrorResult(400, "params count data is too small");
        }
        // Only the exact string "0" gives "asc"; null, "", "1" or any other value gives "desc".
        // buildCacheKey applies the same rule.
        if (!TextUtils.isEmpty(orderby) && "0".equals(orderby))
          params.add(new RequestParams.RequestParam("orderby", "asc"));
        else
          params.add(new RequestParams.RequestParam("orderby", "desc"));
        List authParams = new ArrayList();
        authParams.add(new RequestParams.RequestParam("access_token", accessToken));
        String sdkVersion = RequestParams.getSdkVersion();
        authParams.add(new RequestParams.RequestParam("sdkver", sdkVersion));
        // A new key must exist before signing, because buildSignedUrl and fetchResult both use it.
        RankFriendListTask.this.desKey = FriendsUtils.generateDesKey();
        String requestUrl = FriendsUtils.buildSignedUrl(baseUrl, params, authParams, authParams, RankFriendListTask.this.desKey);
        String result = HttpServerAgent.fetchResult(RankFriendListTask.this.appContext, requestUrl, RankFriendListTask.this.desKey);
        SocialLog.log(TAG, new Object[] { "appid=" + appId });
        SocialLog.log(TAG, new Object[] { "nonce=" + nonce });
        SocialLog.log(TAG, new Object[] { "topnid=" + topnid });
        SocialLog.log(TAG, new Object[] { "start=" + start });
        SocialLog.log(TAG, new Object[] { "count=" + count });
        // The token and key are masked in the log; only whether they are empty shows.
        SocialLog.log(TAG, new Object[] { "access_token=" + (TextUtils.isEmpty(accessToken) ? "" : "***") });
        SocialLog.log(TAG, new Object[] { "orderby=" + orderby });
        SocialLog.log(TAG, new Object[] { "DesKey=" + (TextUtils.isEmpty(RankFriendListTask.this.desKey) ? "" : "***") });
        SocialLog.log(TAG, "sdkver = ", sdkVersion);
        SocialLog.log(TAG, new Object[] { "url=" + baseUrl });
        SocialLog.log(TAG, new Object[] { "result=" + result });
        HttpResponse2 response = FriendsUtils.parseResponse(TAG, RankFriendListTask.this.appContext, result, RankFriendListTask.this.desKey, requestUrl);
        // If parsing fails, the raw fetch result is returned unchanged, with no contact saving or
        // caching.
        if (response != null && response.json != null)
        {
          // This edits response.json in place, so getResponseText on the next line already
          // includes the resolved nicknames.
          RankFriendListTask.resolveNicknames(RankFriendListTask.this.appContext, response.json);
          result = FriendsUtils.getResponseText(response);
          try
          {
            // Only the "all" array is passed on for saving. A failure here is ignored, so caching
            // and the returned result still proceed.
            FriendsListTask.saveContacts(RankFriendListTask.this.appContext, RankFriendListTask.this.extractAllList(result), appId);
          }
          catch (Exception e)
          {
          }
          // The cached text is the enriched one, so offline mode serves the same resolved
          // nicknames.
          cacheResult(RankFriendListTask.this.appContext, intent, result);
        }
        return result;
      }
    }
    .execute(new Void[0]);
  }

  /**
   * Wraps data.all as {"data": [...]}. On a missing field, bad JSON or any exception, it returns
   * the input string unchanged.
   */
  final String extractAllList(String paramString)
  {
    String str = paramString;
    try
    {
      // getJSONObject throws when "data" is absent, which lands in the catch and keeps the
      // original string.
      JSONObject localJSONObject2 = new JSONObject(paramString).getJSONObject("data");
      if (localJSONObject2 != null)
      {
        JSONArray localJSONArray = localJSONObject2.optJSONArray("all");
        if (localJSONArray != null)
        {
          JSONObject localJSONObject1 = new JSONObject();
          localJSONObject1.put("data", localJSONArray);
          str = localJSONObject1.toString();
        }
      }
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  /**
   * Rewrites "nick" on data.self and on every data.all entry in place, and runs processEntry on
   * each. Any exception stops processing at that point, keeping the changes already made to
   * earlier entries.
   */
  protected static void resolveNicknames(Context paramContext, JSONObject paramJSONObject)
  {
    try
    {
      // A missing "data" throws here, so the whole method leaves the JSON untouched.
      JSONObject data = paramJSONObject.getJSONObject("data");
      String selfId = null;
      if (data != null)
      {
        JSONObject self = data.optJSONObject("self");
        if (self != null)
        {
          String nick = self.optString("nick", null);
          String phone = self.optString("phone", null);
          // The phone value is replaced by FriendsUtils.getPhoneByMd5's result before it is used
          // for nickname resolution.
          if (!TextUtils.isEmpty(phone))
            phone = FriendsUtils.getPhoneByMd5(paramContext, phone);
          // The self id is kept so the matching row in "all" can be resolved the same way as the
          // self entry.
          selfId = self.optString("id", null);
          String str = FriendsUtils.resolveNick(paramContext, nick, selfId, phone, null, true);
          if (!TextUtils.isEmpty(str))
            self.put("nick", str);
          FriendsUtils.processEntry(self);
        }
        JSONArray all = data.optJSONArray("all");
        if (all != null)
        {
          int length = all.length();
          for (int i = 0; i < length; i++)
          {
            JSONObject entry = all.getJSONObject(i);
            if (entry != null)
            {
              String str1 = entry.optString("nick", null);
              String phone = entry.optString("phone", null);
              if (!TextUtils.isEmpty(phone))
                phone = FriendsUtils.getPhoneByMd5(paramContext, phone);
              String str2 = entry.optString("id", null);
              String resolved;
              // A row whose id equals selfId is resolved with the flag true, like the self entry.
              // A null id or an absent self entry gives false.
              if ((str2 != null) && (str2.equals(selfId)))
                resolved = FriendsUtils.resolveNick(paramContext, str1, str2, phone, null, true);
              else
                resolved = FriendsUtils.resolveNick(paramContext, str1, str2, phone, null, false);
              if (!TextUtils.isEmpty(resolved))
                entry.put("nick", resolved);
              FriendsUtils.processEntry(entry);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Serves ranking requests from the offline cache and builds the cache key shared with the online
   * path.
   */
  static class OfflineRankLoader
  {
    /**
     * The key is built from start, count, topnid and order. For example, start "0", count "20",
     * topnid "5" and orderby "0" give "GetRankFriendListTaskCache_0_20_5_asc". A missing extra is
     * appended by StringBuilder as the text "null".
     */
    public static String buildCacheKey(Intent paramIntent)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      String str1 = paramIntent.getStringExtra("start");
      String str2 = paramIntent.getStringExtra("count");
      String str3 = paramIntent.getStringExtra("topnid");
      String str4 = paramIntent.getStringExtra("orderby");
      String order;
      if ((!TextUtils.isEmpty(str4)) && ("0".equals(str4)))
        order = "asc";
      else
        order = "desc";
      localStringBuilder.append("GetRankFriendListTaskCache_");
      localStringBuilder.append(str1);
      localStringBuilder.append("_");
      localStringBuilder.append(str2);
      localStringBuilder.append("_");
      localStringBuilder.append(str3);
      localStringBuilder.append("_");
      localStringBuilder.append(order);
      return localStringBuilder.toString();
    }

    /**
     * Reads the cache on a background thread and reports to the callback on the main thread,
     * matching the online path's callback handling.
     */
    public static void runOfflineTask(final Context paramContext, final Intent paramIntent, final IDispatcherCallback paramIDispatcherCallback)
    {
      SocialLog.log("GetRankFriendListTaskOfflineMode", new Object[] { "run Entry!" });
      new AsyncTask<Void, Void, String>()
      {
        @Override
        protected String doInBackground(Void... paramAnonymousArrayOfVoid)
        {
          // Without a current user, it reports error 0 "no data found" instead of reading any
          // cache.
          if (TextUtils.isEmpty(LocalCache.getCurrentUser(paramContext)))
            return FriendsUtils.buildErrorResult(0, "no data found");
          String cacheKey = RankFriendListTask.OfflineRankLoader.buildCacheKey(paramIntent);
          String cached = OfflineCacheManager.getUserCache(paramContext, cacheKey);
          // An empty cache entry also reports error 0, not the 400 used for an empty online
          // result.
          if (TextUtils.isEmpty(cached))
            return FriendsUtils.buildErrorResult(0, "no data found");
          return cached;
        }

        @Override
        protected void onPostExecute(String paramAnonymousString)
        {
          if (paramIDispatcherCallback != null)
          {
            if (TextUtils.isEmpty(paramAnonymousString))
            {
              SocialLog.log("GetRankFriendListTaskOfflineMode", new Object[] { "GetRankFriendListTask result is null" });
              paramAnonymousString = FriendsUtils.buildErrorResult(400, "http request exception");
              paramIDispatcherCallback.onFinished(paramAnonymousString);
              return;
            }
            SocialLog.log("GetRankFriendListTaskOfflineMode", new Object[] { "GetRankFriendListTask result is " + paramAnonymousString });
            paramIDispatcherCallback.onFinished(paramAnonymousString);
          }
        }
      }
      .execute(new Void[0]);
    }
  }
}
