/*
 * Stores and reads single string, int, boolean and long values in the context's default
 * SharedPreferences through overloaded put and get methods. Instances come only from create. The
 * overload is picked by the static type of the value argument, so put("n", 5) stores an int while
 * put("n", 5L) stores a long.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsWrapper
{
  private SharedPreferences preferences;

  private SharedPreferences getPreferences()
  {
    return this.preferences;
  }

  private SharedPrefsWrapper(Context paramContext) {
    this.preferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
  }

  public static SharedPrefsWrapper create(Context paramContext) {
    return new SharedPrefsWrapper(paramContext);
  }

  public void put(String paramString1, String paramString2)
  {
    // Each put opens its own editor and calls commit, which writes to disk synchronously on the
    // calling thread; its success result is ignored.
    SharedPreferences.Editor localEditor = getPreferences().edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }

  public void put(String paramString, int paramInt) {
    SharedPreferences.Editor localEditor = getPreferences().edit();
    localEditor.putInt(paramString, paramInt);
    localEditor.commit();
  }

  public void put(String paramString, boolean paramBoolean) {
    SharedPreferences.Editor localEditor = getPreferences().edit();
    localEditor.putBoolean(paramString, paramBoolean);
    localEditor.commit();
  }

  public void put(String paramString, long paramLong) {
    SharedPreferences.Editor localEditor = getPreferences().edit();
    localEditor.putLong(paramString, paramLong);
    localEditor.commit();
  }

  /**
   * The second argument is returned when the key is absent; reading a key stored under another
   * type, such as get("n", 0L) after put("n", 5), throws ClassCastException.
   */
  public String get(String paramString1, String paramString2) {
    return getPreferences().getString(paramString1, paramString2);
  }

  public int get(String paramString, int paramInt) {
    return getPreferences().getInt(paramString, paramInt);
  }

  public boolean get(String paramString, boolean paramBoolean) {
    return getPreferences().getBoolean(paramString, paramBoolean);
  }

  public long get(String paramString, long paramLong) {
    return getPreferences().getLong(paramString, paramLong);
  }
}
