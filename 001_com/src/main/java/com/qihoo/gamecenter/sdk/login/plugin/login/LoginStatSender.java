/*
 * Reports a login page view to a stat endpoint until one send succeeds, then records a plugin flag
 * so later calls skip the request. sendLoginStat checks the page type and the flag on the caller's
 * thread. It then builds the query URL and performs the HTTP call on a new thread, setting the
 * flag only when the JSON reply has status 1.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.account.IntentExtras;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;

import org.json.JSONObject;

public class LoginStatSender
{
  private Context mContext;
  private Intent mIntent;
  
  public LoginStatSender(Context paramContext, Intent paramIntent)
  {
    this.mContext = paramContext;
    this.mIntent = paramIntent;
  }
  
  private boolean needSendStat()
  {
    // Only the exact string "true" counts as sent; any other stored value, including none, means
    // send again.
    return !"true".equals(LocalCache.getPluginString(this.mContext, "login_stat_sended"));
  }
  
  public void sendLoginStat(final String pageType)
  {
    Logger.debug("LoginStatSender", new Object[] { "sendStat Entry! from type :  " + pageType });
    // An empty or null page type sends nothing and leaves the flag unchanged.
    if (TextUtils.isEmpty(pageType))
    {
      return;
    }
    if (!needSendStat())
    {
      Logger.debug("LoginStatSender", new Object[] { "need not send stat!" });
      return;
    }
    // The network request runs off the calling thread. sendLoginStat returns before it finishes,
    // and nothing reports the outcome back to the caller.
    new Thread()
    {
      public void run()
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("http://relation.sdk-portal.example/system/login?");
        localStringBuilder.append("from=" + RequestSigner.getFromTag(LoginStatSender.this.mContext));
        localStringBuilder.append("&");
        localStringBuilder.append("pagetype=" + pageType);
        localStringBuilder.append("&");
        // The machine id goes through PasswordEncoder.encode before it is put in the URL.
        localStringBuilder.append("mid=" + PasswordEncoder.encode(DisplayUtil.getMachineId(LoginStatSender.this.mContext)));
        localStringBuilder.append("&");
        localStringBuilder.append("appid=" + IntentExtras.getAppKey(LoginStatSender.this.mContext, LoginStatSender.this.mIntent));
        localStringBuilder.append("&");
        String str = RequestParams.getSdkVersion();
        localStringBuilder.append("sdkver=" + str);
        str = localStringBuilder.toString();
        Logger.debug("LoginStatSender", new Object[] { "stat url: " + str });
        String serverRes = HttpServerAgent.fetchResult(LoginStatSender.this.mContext, str, null);
        Logger.debug("LoginStatSender", new Object[] { "stat res: " + serverRes });
        try
        {
          // A null or non-JSON reply throws here and is logged below. The flag stays unset, so the
          // next call retries.
          JSONObject jsonObject = new JSONObject(serverRes);
          
          int status = jsonObject.optInt("status", -1);
          // Any status other than 1, including a missing one that reads as -1, leaves the flag
          // unset.
          if (1 == status)
          {
            LocalCache.setPluginString(LoginStatSender.this.mContext, "login_stat_sended", "true");
            Logger.debug("LoginStatSender", new Object[] { "send stat ok save flag!" });
            return;
          }
        }
        catch (Exception localException)
        {
          Logger.error("LoginStatSender", "send stat error!", localException);
        }
      }
    }
    .start();
  }
}
