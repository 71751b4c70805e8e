/*
 * Runs one paged request for recommended invitable friends on whichever thread executes it, then
 * reports back through the callback. run passes buildRequest to RankDataLoader.load as a provider.
 * buildRequest signs a request with appid and nonce in the clear and the access token, start,
 * count and sdkver encrypted under a fresh DES key, then fetches it and decodes it with
 * FriendsUtils.parseResponse. On errno 0 the data object goes to the owning
 * RecommendInvitableFetcher before the callback sees the whole JSON.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class RecommendTask
  implements Runnable
{

    /**
     * All fields are set once by the constructor; start and count become the paging parameters of
     * the request.
     */
    private final Context context;
    private final RecommendInvitableFetcher.Callback callback;
    private final int start;
    private final int count;
    private final RecommendInvitableFetcher fetcher;

  RecommendTask(RecommendInvitableFetcher fetcher, Context context, RecommendInvitableFetcher.Callback callback, int start, int count)
  {
    this.fetcher = fetcher;
    this.context = context;
    this.start = start;
    this.count = count;
    this.callback = callback;
  }

  public void run()
  {
    RankDataLoader.ParamsProvider<HttpResponse2> provider = new RankDataLoader.ParamsProvider<HttpResponse2>()
    {
      public HttpResponse2 provide()
      {
          return buildRequest();
      }
    };
    HttpResponse2 response = RankDataLoader.load(this.context, provider);
    // A null response, or one without JSON, skips parsing and ends in onResult(null).
    if ((response != null) && (response.json != null))
    {
      try
      {
        JSONObject responseOk = response.json;
        int code = responseOk.optInt("errno", -1);
        // Only errno 0 updates the fetcher, but the callback receives the parsed JSON whatever the
        // errno.
        if (0 == code)
        {
          JSONObject result = responseOk.getJSONObject("data");
          this.fetcher.handleRecommendData(this.context, result);
        }
        this.callback.onResult(responseOk);
        // Returning here keeps the null callback below from also firing on success.
        return;
      }
      catch (Exception e)
      {
        // 解析失败时回调 null
      }
    }
    // Reached when the response is missing or anything in the try throws. That includes a throw
    // from handleRecommendData or from the callback itself, in which case the callback is invoked
    // a second time with null.
    this.callback.onResult(null);
  }

  final HttpResponse2 buildRequest()
  {
    String url = "http://friends.service.example/11/friend/recommend?";
    List params = new ArrayList();
    String sAppID = DisplayUtil.getAppId(this.context);
    String nonce = FriendsUtils.generateNonce();
    String token = AccountInfo.getAccessToken();
    params.add(new RequestParams.RequestParam("appid", sAppID));
    params.add(new RequestParams.RequestParam("nonce", nonce));
      List encryptParams = new ArrayList();
      encryptParams.add(new RequestParams.RequestParam("access_token", token));
      encryptParams.add(new RequestParams.RequestParam("start", String.valueOf(this.start)));
      encryptParams.add(new RequestParams.RequestParam("count", String.valueOf(this.count)));
    String sdkVersion = RequestParams.getSdkVersion();
      encryptParams.add(new RequestParams.RequestParam("sdkver", sdkVersion));
    // The same desKey is used to sign the URL, fetch the result and decode the response.
    String desKey = FriendsUtils.generateDesKey();
    String signedUrl = FriendsUtils.buildSignedUrl(url, params, encryptParams, encryptParams, desKey);
    SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "nonce = ", nonce });
    SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "appi = ", sAppID });
      SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "start = ", Integer.valueOf(this.start) });
      SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "count = ", Integer.valueOf(this.count) });
    SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "url = ", signedUrl });
    SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "sdkver = ", sdkVersion });
    String result = HttpServerAgent.fetchResult(this.context, signedUrl, desKey);
    HttpResponse2 response2 = FriendsUtils.parseResponse("Plugin.RecommendInvitableFetcher", this.context, result, desKey, signedUrl);
    SocialLog.log("Plugin.RecommendInvitableFetcher", new Object[] { "decoded res = ", FriendsUtils.getResponseText(response2) });
    return response2;
  }
}
