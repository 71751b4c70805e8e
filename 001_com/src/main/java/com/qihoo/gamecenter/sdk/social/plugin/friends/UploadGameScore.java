/*
 * Uploads a game score to a remote rank endpoint off the main thread and reports the server's
 * reply through a dispatcher callback. dispatch starts an AsyncTask whose background step passes
 * doRequest to RankDataLoader.load as a provider, so the request runs only when the loader calls
 * provide. onPostExecute then runs on the UI thread and hands the callback either the reply or a
 * 400 error payload when the reply is empty. doRequest reads score, topnid and the app key from
 * the intent, builds signed parameters with a fresh nonce and DES key, then fetches and decrypts
 * the reply.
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
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

public class UploadGameScore
  implements PluginDispatcher.DispatcherListener
{
  /**
   * Context captured at construction; doRequest and the loader use this one, not the context
   * passed to dispatch.
   */
  private Context context;

  public UploadGameScore(Context context)
  {
    this.context = context;
  }

  @Override
  public void dispatch(Context context, final Intent intent, final IDispatcherCallback callback)
  {
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "begin UploadGameScore... " });
    // The network call runs in doInBackground, and the result comes back to the UI thread in
    // onPostExecute for the callback.
    new AsyncTask<Void, Void, String>()
    {
      @Override
      protected String doInBackground(Void... voids)
      {
        return RankDataLoader.load(UploadGameScore.this.context, new RankDataLoader.ParamsProvider<String>()
        {
          @Override
          public String provide()
          {
            return UploadGameScore.this.doRequest(UploadGameScore.this.context, intent);
          }
        });
      }

      @Override
      protected void onPostExecute(String result)
      {
        // With no callback the request still runs, but its result is dropped.
        if (callback != null)
        {
          String errorResult;
          // A null or empty result stands for both a failed request and an empty reply; either one
          // becomes a 400 error payload, so the callback gets an error instead of an empty string.
          if (TextUtils.isEmpty(result))
          {
            errorResult = FriendsUtils.buildErrorResult(400, "http request exception");
            SocialLog.log("Plugin.UploadGameScore", new Object[] { "UploadGameScore result is " + errorResult });
            callback.onFinished(errorResult);
            return;
          }
          SocialLog.log("Plugin.UploadGameScore", new Object[] { "UploadGameScore result is " + result });
          callback.onFinished(result);
        }
      }
    }
    .execute(new Void[0]);
  }

  private String doRequest(Context context, Intent intent)
  {
    String url = "http://relation.api.example/11/rank/up?";
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "doRequest Entry!" });
    // Falls back from the "app_key" extra to the app id and then to "default"; see
    // RequestArgs.getAppKey.
    String appKey = RequestArgs.getAppKey(this.context, intent);
    String nonce = FriendsUtils.generateNonce();
    // Both extras are passed on as strings without checks; a missing extra yields null here.
    String score = intent.getStringExtra("score");
    String topnid = intent.getStringExtra("topnid");
    String accessToken = AccountInfo.getAccessToken();
    List baseParams = new ArrayList();
    baseParams.add(new RequestParams.RequestParam("appid", appKey));
    baseParams.add(new RequestParams.RequestParam("nonce", nonce));
    List extraParams = new ArrayList();
    extraParams.add(new RequestParams.RequestParam("score", score));
    extraParams.add(new RequestParams.RequestParam("topnid", topnid));
    extraParams.add(new RequestParams.RequestParam("access_token", accessToken));
    String sdkVer = RequestParams.getSdkVersion();
    extraParams.add(new RequestParams.RequestParam("sdkver", sdkVer));
    // A new DES key for each request; the same value goes to the signer, the HTTP fetch and the
    // decryption, so all three must see this one key.
    String desKey = FriendsUtils.generateDesKey();
    String signedUrl = FriendsUtils.buildSignedUrl(url, baseParams, extraParams, extraParams, desKey);
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "appid=" + appKey });
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "nonce=" + nonce });
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "score=" + score });
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "sdkver = ", sdkVer });
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "url=" + signedUrl });
    // The key is passed to the fetch and also used to decrypt its response on the next line.
    String response = HttpServerAgent.fetchResult(this.context, signedUrl, desKey);
    String result = FriendsUtils.decryptResponse(response, desKey);
    SocialLog.log("Plugin.UploadGameScore", new Object[] { "result=" + result });
    return result;
  }
}
