/*
 * Keeps two per-user caches keyed by qid. One is a last-time string in the inner_user_cache_pre
 * preferences; the other is the friend list text in a file under the app's files directory. The
 * list is encrypted and Base64-encoded with a fixed key through EncryptUtil, and decoded the same
 * way on read. The preferences object is opened once and kept in a static field, and the cache
 * folder is created on demand by each file access. Read failures return null and write failures
 * are only logged.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.io.File;

public class InnerUserCacheManager {

  /**
   * Opened lazily from the first context passed in; contexts in later calls are ignored.
   */
  private static SharedPreferences preferences = null;
  
  public static String getGameFriendListLastTime(Context applicationContext, String qid) {

    SocialLog.log("Plugin.InnerUserCacheMgr", new Object[] {
      "getGameFriendListLastTime Entry!"
    });    
    // The key is the prefix plus the qid; for qid "123" it is game_friend_list_lasttime_123. A
    // null qid is appended as the text "null".
    StringBuilder tag = new StringBuilder("game_friend_list_lasttime_");      
    tag.append(qid);
    // A qid never stored reads as "0".
    return getPreferences(applicationContext).getString(tag.toString(), "0");
  }
  
  public static void setGameFriendListLastTime(Context applicationContext, String qid, String lasttime) {

    SocialLog.log("Plugin.InnerUserCacheMgr", new Object[] {"setGameFriendListLastTime Entry! qid: " + qid + "lasttime: " + lasttime});    
    StringBuilder tag = new StringBuilder("game_friend_list_lasttime_");      
    tag.append(qid);
    SharedPreferences.Editor editor = getPreferences(applicationContext).edit();
    editor.putString(tag.toString(), lasttime);     
    // commit writes synchronously, so the value is on disk when this returns.
    editor.commit();    
  }
  
  public static String getGameFriendListCacheData(Context applicationContext, String qid) {

    SocialLog.log("Plugin.InnerUserCacheMgr", new Object[] {"getGameFriendListCacheData Entry! qid: " + qid});

    String cacheFolder = getCacheFolder(applicationContext);
    // The file name is "gamefriendlist" followed directly by the qid. The setter builds the same
    // path, so both methods always address the same file.
    String cacheFile = cacheFolder + File.separator + "gamefriendlist" + qid;
    try {      
      File file = new File(cacheFile);
      // A missing file returns null. An existing but empty file returns its empty text without
      // decryption.
      if (!file.exists()) {
        SocialLog.log("Plugin.InnerUserCacheMgr", new Object[] {"friendlist cache file not exist!"});
        return null;
      }
  
      String data = FileUtils.readText(file, "UTF-8");
      if (!TextUtils.isEmpty(data)) {
        // Decrypted with the same key that setGameFriendListCacheData encrypts with.
        data = EncryptUtil.decryptFromBase64(data, "!o0\"1&_M");
      }
      return data;
    } catch (Exception e) {
      SocialLog.logWarnWithError("Plugin.InnerUserCacheMgr", "", e);
    }      
    SocialLog.log("Plugin.InnerUserCacheMgr", new Object[] {"getGameFriendListCacheData Exception return null"});
    return null;    
  }
  
  public static void setGameFriendListCacheData(Context applicationContext, String qid, String data) {

    SocialLog.log("Plugin.InnerUserCacheMgr", new Object[] {
      "setGameFriendListCacheData Entry! qid: " + qid
    });
                 
    String cacheFolder = getCacheFolder(applicationContext);
    String cacheFile = cacheFolder + File.separator + "gamefriendlist" + qid;
    try {
      File file = new File(cacheFile);
      // Encryption happens before the write. If either step throws, the exception is only logged
      // and no result is reported.
      data = EncryptUtil.encryptToBase64(data, "!o0\"1&_M");
      FileUtils.writeText(file, data, "UTF-8");
    } catch (Exception e) {
      SocialLog.logWarnWithError("Plugin.InnerUserCacheMgr", "", e);
    }
  }
  
  private static SharedPreferences getPreferences(Context applicationContext) {

    if (null == preferences) {
      preferences = applicationContext.getSharedPreferences("inner_user_cache_pre", Context.MODE_PRIVATE); 
    }
    
    return preferences;
  }
  
  /**
   * Creates the folder when it is absent and ignores the mkdirs result. The returned path always
   * ends with a separator.
   */
  private static String getCacheFolder(Context applicationContext) {

    String cacheRoot = applicationContext.getFilesDir().getAbsolutePath();
    StringBuilder sb = new StringBuilder();
    sb.append(cacheRoot).append(File.separator).append("innerusercache").append(File.separator);
    String friendListCacheFolder = sb.toString();
    File file = new File(friendListCacheFolder);
    if (!file.exists()) {
      file.mkdirs();
    }
    return friendListCacheFolder;
  }
}
