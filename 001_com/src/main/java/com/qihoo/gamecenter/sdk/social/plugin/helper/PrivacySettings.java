/*
 * Stores two per-device consent flags as "true"/"false" strings and pushes them to the server on a
 * background thread, tracking per user whether that push is still pending. The contacts flag goes
 * through PrefsStore's getString/putString pair, while the nickname flag and the sync flag use the
 * Alt pair, and each is read back through the pair it was written with. syncPrivacy maps each flag
 * to "on"/"off" and gives them to a SyncTask thread, which calls handleResponse with the server
 * reply. handleResponse marks sync as needed and clears the mark only on a confirmed success.
 */
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacySettings
{
  /**
   * Created eagerly when the class loads; getInstance returns this one shared object.
   */
  private static PrivacySettings instance = new PrivacySettings();

  public static PrivacySettings getInstance()
  {
    return instance;
  }

  public boolean isAgreeAccessContacts(Context context)
  {
    String value = PrefsStore.getString(context, "usr_agree_access_contacts");
    // A missing key, or any value other than exactly "true", reads as false.
    return (value != null) && (value.equals("true"));
  }

  public void setAgreeAccessContacts(Context context, boolean agree)
  {
    PrefsStore.putString(context, "usr_agree_access_contacts", agree ? "true" : "false");
  }

  public boolean isAgreeAddNickToInvitemsg(Context context)
  {
    String value = PrefsStore.getStringAlt(context, "usr_agree_add_nick_to_invitemsg");
    return (value != null) && (value.equals("true"));
  }

  public void setAgreeAddNickToInvitemsg(Context context, boolean agree)
  {
    PrefsStore.putStringAlt(context, "usr_agree_add_nick_to_invitemsg", agree ? "true" : "false");
  }

  public boolean isNeedSync(Context context)
  {
    // The key embeds the current user id, so the flag is kept per account and a different login
    // reads a different key.
    String value = PrefsStore.getStringAlt(context, "user_privacy_setting_need_sync_" + AccountInfo.getUserId());
    return (value != null) && (value.equals("true"));
  }

  private void setNeedSync(Context context, boolean needSync)
  {
    if (needSync)
    {
      PrefsStore.putStringAlt(context, "user_privacy_setting_need_sync_" + AccountInfo.getUserId(), "true");
      return;
    }
    // Clearing removes the key instead of writing "false"; isNeedSync reads an absent key as
    // false.
    String[] keys = new String[1];
    keys[0] = ("user_privacy_setting_need_sync_" + AccountInfo.getUserId());
    PrefsStore.removeKeys(context, keys);
  }

  public void syncPrivacy(Context context)
  {
    boolean agreeAccessContacts = isAgreeAccessContacts(context);
    boolean agreeAddNick = isAgreeAddNickToInvitemsg(context);
    HashMap fields = new HashMap();
    fields.put("sdkaccesscontact", agreeAccessContacts ? "on" : "off");
    fields.put("sdkinvitefriendname", agreeAddNick ? "on" : "off");
    startSync(context, fields);
  }

  private void startSync(Context context, Map fields)
  {
    // Each call starts a new thread, so overlapping calls can run in parallel and each one calls
    // handleResponse when it finishes.
    new Thread(new SyncTask(this, fields, context)).start();
  }

  void handleResponse(Context context, String response)
  {
    SocialLog.log("Plugin.PrivacySetter", new Object[] { "res = ", response });
    // the flag stays set unless the server confirms the update
    setNeedSync(context, true);
    if (TextUtils.isEmpty(response))
      return;
    try
    {
      JSONObject json = new JSONObject(response);
      // Success needs errno 0 (a missing errno counts as -1) and data.status equal to 1:
      // {"errno":0,"data":{"status":1}} clears the flag, while status 0 leaves it set, and a
      // missing data or status throws into the catch with the flag still set.
      if (0 == json.optInt("errno", -1))
      {
        JSONObject data = json.getJSONObject("data");
        if (1 == data.getInt("status"))
          setNeedSync(context, false);
      }
    }
    catch (Exception e)
    {
    }
  }
}
