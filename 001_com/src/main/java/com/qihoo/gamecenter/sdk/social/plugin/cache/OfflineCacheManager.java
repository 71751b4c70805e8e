/*
 * Stores named text files under the app's files/offlineusercache folder, encrypted with a fixed
 * key and Base64-encoded. Each file counts as valid only while its modification time equals the
 * time recorded for its name in the sdk_user_cache_time preferences. saveUserCache sets that
 * record to 0, writes the file, then records the new modification time. clearUserCache sets the
 * record to 0 and deletes the file. getUserCache reads a file only when the recorded and actual
 * times match, so a save that stops between its steps leaves the file unreadable through this
 * class.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.io.File;

public class OfflineCacheManager {

  /**
   * Shared by the three time methods. Whichever of them runs first opens it from its context.
   */
  private static SharedPreferences preferences = null;

  public static  void saveUserCache(Context applicationContext, String filename, String content) {

    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "saveUserCache Entry!"
    });

    if (TextUtils.isEmpty(filename)) {
      SocialLog.log("plugin.OfflineCacheManager", new Object[] {
        "filename is empty!"
      });
      return;
    }
    // Empty content is not saved. Any previous file for the name stays in place and stays valid.
    if (TextUtils.isEmpty(content)) {
      SocialLog.log("plugin.OfflineCacheManager", new Object[] {
        "content null!"
      });
      return;
    }
    String root = getUserCacheFolder(applicationContext);
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "root : " + root
    });
    
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "filename : " + filename
    });
    
    if (TextUtils.isEmpty(root)) {
      return;
    }

    try {
      // The recorded time is set to 0 before writing, so a write that throws leaves no record
      // matching the file.
      resetCacheTime(applicationContext, filename);
      
      String encryptedContent = encrypt(content);
      FileUtils.writeText(new File(root + "/" + filename), encryptedContent, "UTF-8");
      // The time is recorded after the write from the file's new modification time. This is the
      // value isCacheValid compares against.
      updateCacheTime(applicationContext, filename);
    } catch (Exception e) {

      SocialLog.logWarnWithError("plugin.OfflineCacheManager", "saveUserCache exception f: " + filename, e);
    }
  }
  
  public static String getUserCache(Context applicationContext, String filename) {

    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "getUserCache Entry!"
    });

    if (TextUtils.isEmpty(filename)) {
      SocialLog.log("plugin.OfflineCacheManager", new Object[] {
        "filename is empty!"
      });
      return null;
    }
    
    // An invalid or missing entry returns null without deleting the file.
    if (!isCacheValid(applicationContext, filename)) {
      return null;
    }
    String root = getUserCacheFolder(applicationContext);
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "root : " + root
    });
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "filename: " + filename
    });
    if (TextUtils.isEmpty(root)) {
      return null;
    }

    try {
      String content = FileUtils.readText(new File(root + "/" + filename), "UTF-8");
      // Reverses encrypt: Base64 decoding first, then decryptBytes with the same key.
      return decrypt(content);
    } catch (Exception e) {
      SocialLog.logWarnWithError("plugin.OfflineCacheManager", "getUserCache exception f: " + filename, e);
    }
    return null;
  }
  
  public static void clearUserCache(Context applicationContext, String filename) {

    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "clearUserCache Entry!"
    });
    if (TextUtils.isEmpty(filename)) {
      SocialLog.log("plugin.OfflineCacheManager", new Object[] {
        "filename is empty!"
      });
      return;
    }
    String root = getUserCacheFolder(applicationContext);
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "root : " + root
    });
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "filename: " + filename
    });
    if (TextUtils.isEmpty(root)) {
      return;
    }
    // The record is zeroed before deletion, so even if the delete fails, the file no longer counts
    // as valid.
    resetCacheTime(applicationContext, filename);
    FileUtils.delete(new File(root + "/" + filename));
  }
  
  private static String getUserCacheFolder(Context applicationContext) {

    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "getUserCacheFolder Entry!"
    });

    String cacheRoot = applicationContext.getFilesDir().getAbsolutePath();

    StringBuilder sb = new StringBuilder();
    sb.append(cacheRoot).append(File.separator).append("offlineusercache");
    String folder = sb.toString();
    File file = new File(folder);
    if (!file.exists()) {
      file.mkdirs();
    }
    SocialLog.log("plugin.OfflineCacheManager", new Object[] {
      "user cache : " + folder
    });
    return folder;
  }
  
  // A cache file is valid only if its modification time matches the one recorded when it was saved.
  private static boolean isCacheValid(Context applicationContext, String filename) {

    String root = getUserCacheFolder(applicationContext);
    if (TextUtils.isEmpty(root)) {
      return false;
    }
    String cacheFile = root + "/" + filename;
    File file = new File(cacheFile);
    if (!file.exists() || !file.isFile()) {
      return false;
    }

    if (null == preferences) {
      preferences = applicationContext.getSharedPreferences("sdk_user_cache_time", Context.MODE_PRIVATE);
    }
    // A name with no record reads as 0.
    long time = preferences.getLong(filename, 0l);
    long lastModify = file.lastModified();
    // The times must be exactly equal. For example, a file saved at 1000 ms records 1000; if
    // anything later rewrites it at 2000 ms, 2000 does not equal 1000 and the cache reads as null.
    return lastModify == time;
  }
  
  private static void updateCacheTime(Context applicationContext, String filename) {

    String root = getUserCacheFolder(applicationContext);
    if (TextUtils.isEmpty(root)) {
      return;
    }
    String cacheFile = root + "/" + filename;
    File file = new File(cacheFile);
    // When the file is absent, nothing is recorded, so the earlier reset to 0 stays in place.
    if (!file.exists() || !file.isFile()) {
      return;
    }

    if (null == preferences) {
      preferences = applicationContext.getSharedPreferences("sdk_user_cache_time", Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = preferences.edit();
    long lastModify = file.lastModified();
    editor.putLong(filename, lastModify);
    editor.commit();
  }
  
  private static void resetCacheTime(Context applicationContext, String filename) {

    if (null == preferences) {
      preferences = applicationContext.getSharedPreferences("sdk_user_cache_time", Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(filename, 0L);
    editor.commit();
  }
  
  private static String encrypt(String raw) {
    // Bytes are taken in the platform default charset, and decrypt rebuilds the string the same
    // way. Only the Base64 text is written as UTF-8.
    byte [] rawByte = FriendsUtils.encryptBytes(raw.getBytes(), "!o0\"1&_M".getBytes());
    byte [] encodeByte = Base64Codec.encode(rawByte, 0);
    return new String(encodeByte);
  }
  
  private static String decrypt(String content) {
    byte [] b = Base64Codec.decode(content.getBytes(), 0);
    b = FriendsUtils.decryptBytes(b, "!o0\"1&_M".getBytes());
    return new String(b);
  }
}
