/*
 * Resolves request arguments from an intent with fallbacks: the intent extra first, then a value
 * from the SDK, then the literal "default", so each method returns a non-empty string.
 */
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class RequestArgs
{
  public static String getAppKey(Context context, Intent intent)
  {
    String appKey = null;
    // A null intent goes straight to the fallbacks.
    if (intent != null)
      appKey = intent.getStringExtra("app_key");
    if (TextUtils.isEmpty(appKey))
      appKey = DisplayUtil.getAppId(context);
    if (TextUtils.isEmpty(appKey))
      appKey = "default";
    return appKey;
  }

  public static String getInsdkVersion(Intent intent)
  {
    String version = null;
    if (intent != null)
      version = intent.getStringExtra("insdk_version");
    if (TextUtils.isEmpty(version))
      version = FriendsUtils.getSdkVersion();
    if (TextUtils.isEmpty(version))
      version = "default";
    return version;
  }
}
