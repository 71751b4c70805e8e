/*
 * Runnable that sends privacy fields to the server and hands the decrypted reply back to the
 * owning PrivacySettings. run wraps doRequest in a provider for RankDataLoader.load, then passes
 * whatever load returns, null or empty included, to handleResponse, so the need-sync flag is set
 * on each attempt. doRequest puts appid and nonce in the base parameters, and access token, sdk
 * version, the encoded mid and each field entry in the extra ones.
 */
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SyncTask
  implements Runnable
{
  /**
   * Held by reference, not copied; changes the caller makes after the thread starts are visible to
   * doRequest.
   */
  final Map fields;
  final Context context;
  final PrivacySettings settings;

  SyncTask(PrivacySettings settings, Map fields, Context context)
  {
    this.settings = settings;
    this.fields = fields;
    this.context = context;
  }

  @Override
  public void run()
  {
    SocialLog.log("Plugin.PrivacySetter", new Object[] { "syncToService Entry!", " fields = ", this.fields });
    RankDataLoader.ParamsProvider<String> provider = new RankDataLoader.ParamsProvider<String>()
    {
      @Override
      public String provide()
      {
        return SyncTask.this.doRequest(SyncTask.this.context, SyncTask.this.fields);
      }
    };
    String response = RankDataLoader.load(this.context, provider);
    this.settings.handleResponse(this.context, response);
  }

  final String doRequest(Context context, Map fields)
  {
    String url = "http://relation.api.example/11/user/setprivacy?";
    List baseParams = new ArrayList();
    // Taken straight from DisplayUtil.getAppId, with no intent extra or "default" fallback as
    // RequestArgs.getAppKey has.
    String appId = DisplayUtil.getAppId(context);
    String nonce = FriendsUtils.generateNonce();
    String accessToken = AccountInfo.getAccessToken();
    baseParams.add(new RequestParams.RequestParam("appid", appId));
    baseParams.add(new RequestParams.RequestParam("nonce", nonce));
    List extraParams = new ArrayList();
    extraParams.add(new RequestParams.RequestParam("access_token", accessToken));
    String sdkVer = RequestParams.getSdkVersion();
    extraParams.add(new RequestParams.RequestParam("sdkver", sdkVer));
    String mid = FriendsUtils.getDeviceId(context);
    // mid is encoded with PasswordEncoder before it is added.
    extraParams.add(new RequestParams.RequestParam("mid", PasswordEncoder.encode(mid)));
    // Field entries come after the fixed parameters, in the map's iteration order, which is
    // unspecified for the HashMap built by syncPrivacy; keys and values are cast to String, so an
    // entry of any other type throws ClassCastException.
    Iterator iterator = fields.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      String value = (String)fields.get(key);
      extraParams.add(new RequestParams.RequestParam(key, value));
    }
    // A new DES key for each request, used for signing, for the fetch and for decrypting the
    // reply.
    String desKey = FriendsUtils.generateDesKey();
    String signedUrl = FriendsUtils.buildSignedUrl(url, baseParams, extraParams, extraParams, desKey);
    SocialLog.log("Plugin.PrivacySetter", new Object[] { "url = ", signedUrl });
    String response = HttpServerAgent.fetchResult(context, signedUrl, desKey);
    return FriendsUtils.decryptResponse(response, desKey);
  }
}
