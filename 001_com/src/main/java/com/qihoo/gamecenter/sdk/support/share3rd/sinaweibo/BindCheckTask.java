/*
 * Checks in the background whether the current account has a Sina Weibo binding and reports the
 * outcome through the dispatcher callback. doInBackground hands TokenRequester a TokenProviderImpl
 * whose getResult runs requestBindResult. That method builds an encrypted query with a fresh DES
 * key stored on the checker and decrypts the reply with that same key. onPostExecute passes the
 * decrypted JSON to handleBindResult, which forwards it, turns a missing reply into an error, or
 * opens the bind activity through the checker and acts again once that activity reports back.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.TokenRequester;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class BindCheckTask extends AsyncTask<Void, Void, String>
{
  /**
   * Original dispatch intent; its screen_orientation extra is copied to the bind activity.
   */
  final Intent intent;
  final IDispatcherCallback callback;
  /**
   * Supplies the context and holds the DES key that both URL building and decryption use.
   */
  final SinaWeiboBindChecker checker;

  BindCheckTask(SinaWeiboBindChecker checker, Intent paramIntent, IDispatcherCallback paramIDispatcherCallback)
  {
    this.checker = checker;
    this.intent = paramIntent;
    this.callback = paramIDispatcherCallback;
  }

  /**
   * Runs on the worker thread; whatever TokenRequester.request returns becomes the argument of
   * onPostExecute.
   */
  protected String fetchBindToken(Void[] paramArrayOfVoid)
  {
    TokenProviderImpl tokenProvider = new TokenProviderImpl(this);
    return TokenRequester.request(this.checker.mContext, tokenProvider);
  }

  /**
   * Builds the gettoken request with appid and nonce in the first parameter list and access_token
   * and sdkver in the second, then builds the whole URL with a newly generated DES key.
   */
  String requestBindResult(Intent paramIntent)
  {
    String str1 = "https://relation.gamebox.360.cn/11/sinaweibo/gettoken?";
    List<RequestParams.URLParamEntry> localList1 = new ArrayList<RequestParams.URLParamEntry>();
    String appid = DisplayUtil.getAppId(this.checker.mContext);
    String nonce = RequestParams.generateNonce();
    String access_token = AccountInfo.getAccessToken();
    localList1.add(new RequestParams.URLParamEntry("appid", appid));
    localList1.add(new RequestParams.URLParamEntry("nonce", nonce));
    List<RequestParams.URLParamEntry> localList2 = new ArrayList<RequestParams.URLParamEntry>();
    localList2.add(new RequestParams.URLParamEntry("access_token", access_token));
    String sdkver = RequestParams.getSdkVersion();
    localList2.add(new RequestParams.URLParamEntry("sdkver", sdkver));
    // Stored on the checker rather than locally so that the same key decrypts the response below;
    // a new key is generated on every call, rechecks included.
    this.checker.desKey = RequestParams.generateDesKey();
    String url = RequestParams.buildUrl(str1, localList1, localList2, localList2, this.checker.desKey);
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "appid=" + appid);
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "nonce=" + nonce);
    // Secret values are logged only as null or a mask.
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "access_token=" + (access_token == null ? "null" : "***"));
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "sdkver = ", sdkver);
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "DesKey=" + (this.checker.desKey == null ? "null" : "***"));
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "url=" + url);
    // The fetch also receives the key, and its result is decrypted with that key before being
    // returned.
    String str2 = RequestParams.decrypt(HttpServerAgent.fetchResult(this.checker.mContext, url, this.checker.desKey), this.checker.desKey);
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "result=" + str2);
    return str2;
  }

  /**
   * With no callback, nothing is reported at all, even on error.
   */
  protected void handleBindResult(String str)
  {
    String str1 = str;
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + str1);
    if (null == this.callback)
        return;
    // A null reply is treated as a failed request and reported as error 400.
    if (null == str1)
    {
      SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask check result is " + RequestParams.buildErrorResult(400, "http request exception"));
      this.callback.onFinished(RequestParams.buildErrorResult(400, "http request exception"));
      return;
    }

    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  Json is " + str1);
    try
    {
      JSONObject localJSONObject1 = new JSONObject(str1);
      int i = localJSONObject1.getInt("errno");
      if (0 == i)
      {
        JSONObject localJSONObject2 = localJSONObject1.getJSONObject("data");
        int isbind = localJSONObject2.getInt("status");
        // Status 1 means the account is already bound: bindurl is removed and the rest of the
        // reply is forwarded.
        if (1 == isbind)
        {
          if (localJSONObject2.has("bindurl"))
            localJSONObject2.remove("bindurl");
          SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + localJSONObject1.toString());
          this.callback.onFinished(localJSONObject1.toString());
          return;
        }
        // Status -11 opens the bind activity, and when it reports back the whole request is
        // repeated and handled again. The flow therefore goes through the activity again for as
        // long as the server keeps answering -11.
        if (-11 == isbind)
        {
          IDispatcherCallback callbackFunction = new IDispatcherCallback()
          {
            public void onFinished(String data)
            {
              // Calls requestBindResult directly from inside the callback instead of going through
              // TokenRequester.
              BindCheckTask.this.handleBindResult(BindCheckTask.this.requestBindResult(BindCheckTask.this.intent));
            }
          };
          this.checker.startBindActivity(this.intent, localJSONObject2, callbackFunction);
          return;
        }
        // Any other status also opens the bind activity, but afterwards reports an unbound result,
        // {"errno":0,"errmsg":"ok","data":{}}, whatever the activity returned.
        IDispatcherCallback callbackFunction = new IDispatcherCallback()
        {
          public void onFinished(String paramString)
          {
            SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + BindCheckTask.this.checker.buildBindResult(false));
            BindCheckTask.this.callback.onFinished(BindCheckTask.this.checker.buildBindResult(false));
          }
        };
        this.checker.startBindActivity(this.intent, localJSONObject2, callbackFunction);
        return;
      }
      // A nonzero errno is passed through as the raw reply.
      SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + str1);
      this.callback.onFinished(str1);
      return;
    }
    catch (Exception localException)
    {
      // Unparseable JSON or missing fields end here and also forward the raw reply.
      SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + str1);
      this.callback.onFinished(str1);
    }
  }

  @Override
  protected void onPostExecute(String paramString)
  {
    handleBindResult(paramString);
  }

  @Override
  protected String doInBackground(Void[] paramArrayOfVoid)
  {
    return fetchBindToken(paramArrayOfVoid);
  }
}
