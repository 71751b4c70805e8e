/*
 * Serves as the dispatcher entry point for the Sina Weibo bind check and starts a BindCheckTask
 * for each dispatch, supplying it with a context, a shared DES key field and helpers.
 * startBindActivity launches the container activity with the bind URL and a registered callback
 * id. buildBindResult produces the JSON result handed back to callers.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import org.json.JSONObject;

public class SinaWeiboBindChecker implements PluginDispatcher.DispatcherListener
{
  /**
   * BindCheckTask writes this before each request and reads it again to decrypt; every task this
   * checker starts shares it.
   */
  String desKey;
  Context mContext;
  private String containerActivityClassName = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

  public SinaWeiboBindChecker(Context context)
  {
    this.mContext = context;
  }

  @Override
  public void dispatch(Context paramContext, Intent paramIntent, IDispatcherCallback paramIDispatcherCallback)
  {
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "begin CheckBindSinaWeiboTask... ");
    // Each dispatch gets its own task, and the result reaches the callback asynchronously.
    new BindCheckTask(this, paramIntent, paramIDispatcherCallback).execute(new Void[0]);
  }

  // Opens the container activity with the bind url; an unreadable url falls back to "".
  void startBindActivity(Intent paramIntent, JSONObject paramJSONObject, IDispatcherCallback paramIDispatcherCallback)
  {
    String str = "";
    try
    {
      str = paramJSONObject.getString("bindurl");
    }
    catch (Exception localException)
    {
      SupportLogger.error("Plugin.CheckBindSinaWeiboTask", "", localException);
    }
    SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  BindUrl is " + str);
    Intent localIntent = new Intent();
    localIntent.setClassName(this.mContext.getPackageName(), this.containerActivityClassName);
    localIntent.putExtra("weibo_bind_url", str);
    localIntent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BIND_SINA_WEIBO);
    // Defaults to false when the incoming intent lacks the extra.
    localIntent.putExtra("screen_orientation", paramIntent.getBooleanExtra("screen_orientation", false));
    localIntent.putExtra("is_in_sdk_call", true);
    // A callback object cannot go into an Intent, so it is registered and only the returned id is
    // passed as callback_id.
    localIntent.putExtra("callback_id", CallbackRegistry.register(paramIDispatcherCallback));
    this.mContext.startActivity(localIntent);
  }

  /**
   * Builds {"errno":0,"errmsg":"ok","data":{...}}, where data holds status 1 only when
   * paramBoolean is true; false gives an empty data object. Returns null if building the JSON
   * throws.
   */
  final String buildBindResult(boolean paramBoolean)
  {
    try
    {
      JSONObject localJSONObject1 = new JSONObject();
      localJSONObject1.put("errno", 0);
      localJSONObject1.put("errmsg", "ok");
      JSONObject localJSONObject2 = new JSONObject();
      if (paramBoolean)
        localJSONObject2.put("status", 1);
      localJSONObject1.put("data", localJSONObject2);
      SupportLogger.info("Plugin.CheckBindSinaWeiboTask", "GenBindResString result=" + localJSONObject1.toString());
      return localJSONObject1.toString();
    }
    catch (Exception localException)
    {
      SupportLogger.error("Plugin.CheckBindSinaWeiboTask", "gen bind res error!", localException);
      localException.printStackTrace();
    }
    return null;
  }
}
