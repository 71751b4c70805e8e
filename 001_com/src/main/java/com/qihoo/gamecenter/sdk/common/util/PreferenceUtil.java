package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil
{
  private static SharedPrefsWrapper instance = null;

  private static SharedPrefsWrapper getPrefs(Context paramContext) {
    if (instance == null) {
      instance = SharedPrefsWrapper.create(paramContext.getApplicationContext());
    }
    return instance;
  }

  public static void put(Context paramContext, String paramString1, String paramString2)
  {
    getPrefs(paramContext).put(paramString1, paramString2);
  }

  public static void put(Context paramContext, String paramString, int paramInt) {
    getPrefs(paramContext).put(paramString, paramInt);
  }

  public static void put(Context paramContext, String paramString, boolean paramBoolean) {
    getPrefs(paramContext).put(paramString, paramBoolean);
  }

  public static void put(Context paramContext, String paramString, long paramLong) {
    getPrefs(paramContext).put(paramString, paramLong);
  }

  public static String get(Context paramContext, String paramString)
  {
    return get(paramContext, paramString, null);
  }

  public static String get(Context paramContext, String paramString1, String paramString2) {
    return getPrefs(paramContext).get(paramString1, paramString2);
  }

  public static int getInt(Context paramContext, String paramString) {
    return get(paramContext, paramString, 0);
  }

  public static int get(Context paramContext, String paramString, int paramInt) {
    return getPrefs(paramContext).get(paramString, paramInt);
  }

  public static boolean getBoolean(Context paramContext, String paramString) {
    return get(paramContext, paramString, false);
  }

  public static boolean get(Context paramContext, String paramString, boolean paramBoolean) {
    return getPrefs(paramContext).get(paramString, paramBoolean);
  }

  public static long getLong(Context paramContext, String paramString) {
    return get(paramContext, paramString, 0L);
  }

  public static long get(Context paramContext, String paramString, long paramLong) {
    return getPrefs(paramContext).get(paramString, paramLong);
  }

  private static SharedPreferences getSharedPrefsFile(Context paramContext, String paramString) {
    return paramContext.getSharedPreferences(paramString, 0);
  }

  public static String getString(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    return getSharedPrefsFile(paramContext, paramString3).getString(paramString1, paramString2);
  }

  public static void putString(Context paramContext, String paramString1, String paramString2, String paramString3) {
    SharedPreferences localSharedPreferences = getSharedPrefsFile(paramContext, paramString3);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }

  public static long getLong(Context paramContext, String paramString1, long paramLong, String paramString2)
  {
    return getSharedPrefsFile(paramContext, paramString2).getLong(paramString1, paramLong);
  }

  public static void putLong(Context paramContext, String paramString1, long paramLong, String paramString2) {
    SharedPreferences localSharedPreferences = getSharedPrefsFile(paramContext, paramString2);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putLong(paramString1, paramLong);
    localEditor.commit();
  }

  public static void remove(Context paramContext, String paramString1, String paramString2) {
    SharedPreferences localSharedPreferences = getSharedPrefsFile(paramContext, paramString2);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.remove(paramString1);
    localEditor.commit();
  }

  public static void putString(Context paramContext, String paramString1, String paramString2) {
    put(paramContext, paramString1, paramString2);
  }

  public static void putInt(Context paramContext, String paramString, int paramInt) {
    put(paramContext, paramString, paramInt);
  }

  public static void putBoolean(Context paramContext, String paramString, boolean paramBoolean) {
    put(paramContext, paramString, paramBoolean);
  }

  public static void putLong(Context paramContext, String paramString, long paramLong) {
    put(paramContext, paramString, paramLong);
  }

  public static String getString(Context paramContext, String paramString) {
    return get(paramContext, paramString);
  }

  public static String getString(Context paramContext, String paramString1, String paramString2) {
    return get(paramContext, paramString1, paramString2);
  }

  public static boolean getBoolean(Context paramContext, String paramString, boolean paramBoolean) {
    return get(paramContext, paramString, paramBoolean);
  }

  public static int get2(Context paramContext, String paramString) {
    return getInt(paramContext, paramString);
  }

  public static String getString2(Context paramContext, String paramString1, String paramString2, String paramString3) {
    return getString(paramContext, paramString1, paramString2, paramString3);
  }

  public static long getLong2(Context paramContext, String paramString1, long paramLong, String paramString2) {
    return getLong(paramContext, paramString1, paramLong, paramString2);
  }
}
