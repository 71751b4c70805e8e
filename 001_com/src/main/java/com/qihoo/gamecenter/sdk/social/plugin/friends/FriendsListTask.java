/*
 * Answers a friends-list request arriving through the plugin dispatcher with a JSON string passed
 * to the callback's onFinished. When AccountInfo.isLoggedIn() is true, the answer comes from the
 * offline per-page cache. Otherwise a background task signs and sends a request to the relation
 * service, reusing the inner cached list when the server says nothing changed. A fresh list gets
 * nicknames and avatars filled in and is passed to the contacts database, and the final string is
 * stored in the offline cache keyed by start and count. The last fetch_platform_friends value is
 * kept in preferences so a change of mode bypasses the inner cache.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.cache.InnerUserCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrefsStore;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a dispatcher listener; each dispatch call starts its own AsyncTask, and all of
 * them share the fields below.
 */
public class FriendsListTask implements PluginDispatcher.DispatcherListener {
    private Context appContext;
    /**
     * Written by each online fetch just before signing, then used to sign the URL, fetch the
     * result and parse the response of that same request.
     */
    private String desKey = null;

    public FriendsListTask(Context context) {
        this.appContext = context;
    }

    /**
     * Returns at once; the result reaches the callback later on the main thread through
     * onPostExecute.
     */
    @Override
    public void dispatch(Context context, final Intent intent, final IDispatcherCallback callback) {
        SocialLog.log("Plugin.GetFriendsListTask", "begin GetFriendsListTask... ");
        // When this check is true the network is never used and only the offline cache answers.
        if (AccountInfo.isLoggedIn()) {
            OfflineFriendsTask.runOffline(context, intent, callback);
            return;
        }

        // A raw AsyncTask: doInBackground and onPostExecute take Object and forward to the typed
        // fetch and deliver below, so execute must pass a Void array for the cast to succeed.
        new AsyncTask() {
            // Set when the server reports that the cached friend list is still current.
            private boolean noRefresh = false;

            protected String fetch(Void... paramArgs) {
                String start = intent.getStringExtra("start");
                String count = intent.getStringExtra("count");
                String gameFriendListCacheData = null;
                String localLasttime = "";
                boolean isfetchplatformfriends = intent.getBooleanExtra("fetch_platform_friends", false);
                // The old flag must be read before the new one is stored, or the comparison below
                // would always see them equal.
                boolean lastfetchplatformfriends = isFetchPlatformFriends(appContext);
                setFetchPlatformFriends(appContext, isfetchplatformfriends);
                // The inner cache is used only for an unpaged request (start or count empty) in an
                // unchanged mode; for example start null, count "20", previous flag false and
                // current false reads the cache and sends its lasttime.
                if (((TextUtils.isEmpty(start)) || (TextUtils.isEmpty(count))) && (lastfetchplatformfriends == isfetchplatformfriends)) {
                    gameFriendListCacheData = InnerUserCacheManager.getGameFriendListCacheData(appContext, AccountInfo.getUserId());
                    if (!TextUtils.isEmpty(gameFriendListCacheData)) {
                        localLasttime = InnerUserCacheManager.getGameFriendListLastTime(appContext, AccountInfo.getUserId());
                        SocialLog.log("Plugin.GetFriendsListTask", "have inner cache lasttime: " + localLasttime);
                    }
                }
                // fetch_platform_friends chooses the endpoint: /friend/get when true,
                // /friend/getapp when false.
                String url = "http://relation.social.example/11" + (isfetchplatformfriends ? "/friend/get?" : "/friend/getapp?");
                List params = new ArrayList();
                String appid = DisplayUtil.getAppId(appContext);
                String nonce = FriendsUtils.generateNonce();
                String accessToken = AccountInfo.getAccessToken();


                params.add(new RequestParams.RequestParam("appid", appid));
                params.add(new RequestParams.RequestParam("nonce", nonce));
                params.add(new RequestParams.RequestParam("start", start));
                params.add(new RequestParams.RequestParam("count", count));
                // Stays empty unless a non-empty inner cache was found.
                params.add(new RequestParams.RequestParam("lasttime", localLasttime));
                // Passed twice to buildSignedUrl, with the same list in both argument positions.
                List requestAttrs = new ArrayList();
                requestAttrs.add(new RequestParams.RequestParam("access_token", accessToken));
                String sdkver = RequestParams.getSdkVersion();
                requestAttrs.add(new RequestParams.RequestParam("sdkver", sdkver));
                desKey = FriendsUtils.generateDesKey();

                String signUrl = FriendsUtils.buildSignedUrl(url, params,
                        requestAttrs, requestAttrs, desKey);

                // The returned raw text is logged, then reused to hold each later form of the
                // result.
                String error = HttpServerAgent.fetchResult(appContext, signUrl, desKey);
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"appid=" + appid});
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"nonce=" + nonce});
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"start=" + start});
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"count=" + count});
                // The token and key are masked in the log; only whether they are null is shown.
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"access_token=" + (accessToken == null ? "null" : "***")});
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"DesKey=" + (desKey == null ? "null" : "***")});
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"lasttime=" + localLasttime});
                SocialLog.log("Plugin.GetFriendsListTask", "sdkver = ", sdkver);
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"url=" + signUrl});
                SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"result=" + error});

                // From here on only a response with parsed JSON changes the result; otherwise the
                // raw text from fetchResult is returned as is.
                HttpResponse2 response = FriendsUtils.parseResponse("Plugin.GetFriendsListTask", appContext,
                        error, desKey, signUrl);
                if ((response != null) && (response.json != null)) {
                    error = convertFormat(gameFriendListCacheData, response.json);
                    SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"GetFriendsListTask result conver format res: " + error});
                    // When the server reported no change, the cached list is already enriched, so
                    // enrichment, the contacts update and the inner-cache write are skipped.
                    if (!this.noRefresh) {
                        boolean canSaveCache = false;
                        int queryPosition = PrefsStore.getInt(appContext,
                                "plugin_contact_quert_position");
                        // Only a stored query position of exactly -1 allows writing the inner
                        // cache.
                        if (-1 == queryPosition) {
                            canSaveCache = true;
                        }
                        SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"canSaveCache = " + canSaveCache});
                        // A result that is not a JSON object is logged and kept unenriched, and
                        // the steps below still run.
                        try {
                            JSONObject obj = new JSONObject(error);
                            FriendsUtils.fillNickAndAvatar(appContext, obj, "data", 3L);
                            FriendsUtils.cleanFriendData(obj, "data");
                            error = obj.toString();
                            SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"GetFriendsListTask nick and avatar is " + error});
                        } catch (JSONException e) {
                            SocialLog.logWarnWithError("Plugin.GetFriendsListTask", "", e);
                        }
                        // Any exception from saveContacts, such as a result without a data array,
                        // is ignored so the cache writes and delivery still happen.
                        try {
                            FriendsListTask.saveContacts(appContext, error, appid);
                        } catch (Exception e) {

                        }
                        // The enriched text stored here is what a later unpaged request in the
                        // same mode returns when the server says refresh is not needed.
                        if (canSaveCache) {
                            SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"save cache: " + error});
                            InnerUserCacheManager.setGameFriendListCacheData(appContext, AccountInfo.getUserId(), error);
                        }
                    }
                    // Runs for both fresh and reused lists; saveCache itself ignores empty results
                    // and errno other than 0.
                    saveCache(appContext, intent, error);
                }
                return error;
            }

            // An empty or null result is turned into an error JSON with code 400, so the callback
            // always gets a non-empty string.
            protected void deliver(String result) {
                if (callback != null) {
                    if (TextUtils.isEmpty(result)) {
                        SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"GetFriendsListTask result is null"});
                        String exceptionRes = FriendsUtils.buildErrorResult(400, "http request exception");
                        callback.onFinished(exceptionRes);
                    } else {
                        SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"GetFriendsListTask result is " + result});
                        callback.onFinished(result);
                    }
                }
            }

            // Reshapes the reply and sets noRefresh. For errno 0 and refresh 1,
            // {"errno":0,"data":{"refresh":1,"lasttime":"123","friendlist":[...]}} becomes
            // {"errno":0,"data":[...]} and "123" is stored as the new lasttime.
            private String convertFormat(String gameFriendListCacheData, JSONObject result) {
                try {
                    int errno = result.optInt("errno", -1);
                    if (0 == errno) {
                        JSONObject dataObj = result.getJSONObject("data");
                        int refresh = dataObj.optInt("refresh", 0);
                        if (1 == refresh) {
                            SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"need refresh friend list"});

                            // A missing lasttime is stored as "0".
                            String lastTime = dataObj.optString("lasttime", "0");
                            InnerUserCacheManager.setGameFriendListLastTime(appContext, AccountInfo.getUserId(), lastTime);

                            // The array is read before data is removed, so a reply without
                            // friendlist throws to the catch below and leaves result unchanged.
                            JSONArray list = dataObj.getJSONArray("friendlist");
                            result.remove("data");
                            result.put("data", list);
                            String str = result.toString();
                            this.noRefresh = false;
                            return str;
                        }
                        // errno 0 with any refresh value other than 1 returns the inner cache
                        // text, which is null when no cache was read; deliver then reports the 400
                        // error.
                        SocialLog.log("Plugin.GetFriendsListTask", new Object[]{"need not refresh friend list"});
                        this.noRefresh = true;
                        return gameFriendListCacheData;
                    }
                } catch (Exception e) {
                    SocialLog.logWarnWithError("Plugin.GetFriendsListTask", "", e);
                }
                // Reached for errno other than 0, a missing errno (read as -1) or any exception;
                // the server JSON is returned unchanged.
                this.noRefresh = false;
                return result.toString();
            }

            // Does nothing unless caching is enabled; the key depends only on the intent's start
            // and count, so each page keeps one entry that is cleared before being replaced.
            private void saveCache(Context context, Intent intent, final String result) {
                if (!AccountInfo.isCacheEnabled()) {
                    return;
                }
                String key = OfflineFriendsTask.buildCacheKey(intent);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int errno = obj.optInt("errno", -1);
                        if (errno == 0) {
                            OfflineCacheManager.clearUserCache(context, key);
                            OfflineCacheManager.saveUserCache(context, key, result);
                        }
                    } catch (JSONException e) {
                        SocialLog.logWarn("Plugin.GetFriendsListTask", "GetRankListTask setCache error is " + e.getLocalizedMessage());
                        SocialLog.logWarnWithError("Plugin.GetFriendsListTask", "", e);
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                deliver((String) result);
            }

            // The cast holds because execute passes a Void array.
            protected Object doInBackground(Object[] paramArgs) {
                return fetch((Void[]) paramArgs);
            }
        }.execute(new Void[0]);
    }

    /**
     * Collects identifiers from each entry of the result's data array and hands them, with appid,
     * to ContactsDbHelper.clearFriendsByQids. Throws if jsonString is not a JSON object; when data
     * is absent, dataArray is null and the loop throws.
     */
    public static void saveContacts(Context context, String jsonString, String appid)
            throws Exception {
        SocialLog.log("Plugin.GetFriendsListTask", "clearContactDB Entry!");
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray dataArray = jsonObject.optJSONArray("data");
        List qid_list = new ArrayList();
        List phones = new ArrayList();
        List weibouid_list = new ArrayList();
        String qid = "";
        String friendsData = "";
        String phone = "";
        Object localObject = null;
        int i = 0;
        while (i < dataArray.length()) {
            JSONObject dataObj = dataArray.getJSONObject(i);
            qid = dataObj.optString("", "");
            if (!TextUtils.isEmpty(qid)) {
                qid_list.add(qid);
            }
            qid = dataObj.optString("", "");
            if (!TextUtils.isEmpty(qid)) {
                qid_list.add(qid);
            }
            // Blank phones are skipped, so the lists hold only non-empty values.
            phone = dataObj.optString("phone", "");
            if (!TextUtils.isEmpty(phone)) {
                phones.add(phone);
            }
            // The weibouid key is removed only from the parsed copy, so jsonString is left as it
            // was.
            if (dataObj.has("weibouid")) {
                qid = dataObj.optString("weibouid", "");
                if (!TextUtils.isEmpty(qid)) {
                    weibouid_list.add(qid);
                }
                dataObj.remove("weibouid");
            }
            i += 1;
        }
        ContactsDbHelper.getInstance(context).clearFriendsByQids(qid_list, phones, weibouid_list, appid);
    }

    /**
     * Reads the stored mode flag of the previous request; setFetchPlatformFriends overwrites it on
     * every online fetch.
     */
    private boolean isFetchPlatformFriends(Context context) {
        return PrefsStore.getBoolean(context,
                "last_fetch_platform_friend_param");
    }

    private void setFetchPlatformFriends(Context context, boolean fetchplatformfriends) {
        PrefsStore.putBoolean(context,
                "last_fetch_platform_friend_param", fetchplatformfriends);
    }

    /**
     * Serves requests from OfflineCacheManager without any network call, and supplies the cache
     * key that the online path writes under.
     */
    private static class OfflineFriendsTask {
        public static void runOffline(final Context context, final Intent intent, final IDispatcherCallback callback) {
            SocialLog.log("GetFriendsListTaskOfflineMode", new Object[]{"run Entry!"});
            new AsyncTask() {
                // Both a missing current user and a missing cache entry produce the same code 0
                // "no data found" error, so the callback cannot tell them apart.
                protected String fetch(Void... paramArgs) {
                    String local_user_token = LocalCache.getCurrentUser(context);
                    if (TextUtils.isEmpty(local_user_token)) {
                        return FriendsUtils.buildErrorResult(0, "no data found");
                    }
                    String key = buildCacheKey(intent);
                    String cache = OfflineCacheManager.getUserCache(context, key);
                    if (TextUtils.isEmpty(cache)) {
                        return FriendsUtils.buildErrorResult(0, "no data found");
                    }
                    return cache;
                }

                // Matches the online deliver: an empty result becomes a code 400 error, but fetch
                // above never returns an empty string.
                protected void deliver(String result) {
                    if (callback != null) {
                        if (TextUtils.isEmpty(result)) {
                            SocialLog.log("GetFriendsListTaskOfflineMode", new Object[]{"GetFriendsListTask result is null"});
                            String exceptionRes = FriendsUtils.buildErrorResult(400, "http request exception");
                            callback.onFinished(exceptionRes);
                        } else {
                            SocialLog.log("GetFriendsListTaskOfflineMode", new Object[]{"GetFriendsListTask result is " + result});
                            callback.onFinished(result);
                        }
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    deliver((String) result);
                }

                // The cast holds because execute passes a Void array.
                protected Object doInBackground(Object[] paramArgs) {
                    return fetch((Void[]) paramArgs);
                }
            }.execute(new Void[0]);
        }

        /**
         * Builds the per-page key; start "0" and count "20" give "GetFriendsListTaskCache_0_20",
         * and a missing extra is appended as "null", as in "GetFriendsListTaskCache_null_20".
         */
        public static String buildCacheKey(Intent intent) {
            StringBuilder sb = new StringBuilder();
            String start = intent.getStringExtra("start");
            String count = intent.getStringExtra("count");
            sb.append("GetFriendsListTaskCache_");
            sb.append(start);
            sb.append("_");
            sb.append(count);
            return sb.toString();
        }
    }
}
