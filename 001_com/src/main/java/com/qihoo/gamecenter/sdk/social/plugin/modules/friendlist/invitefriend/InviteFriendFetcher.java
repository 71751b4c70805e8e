/*
 * Builds an invitation message from a template and friend list fetched from the friends service,
 * trimmed to a 70-character budget. fetchInviteMsg goes through doFetchMsg, which runs
 * requestInviteMsg as a RankDataLoader provider. requestInviteMsg signs the request with a fresh
 * DES key, decrypts the reply with that same key and hands it to parseInviteMsg. The message is
 * laid out as optional player nick, 我, friend nicks, content with download link, and a 来自 suffix
 * with the account nick. Each failure returns null.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendFetcher
{
  public static String fetchInviteMsg(Context context, String phone, String customerContent, String userNick)
  {
    return doFetchMsg(context, phone, customerContent, userNick);
  }

  /**
   * The parameters are final so the anonymous provider can capture them; the result is whatever
   * RankDataLoader.load returns for that provider.
   */
  private static String doFetchMsg(final Context context, final String phone, final String customerContent, final String userNick)
  {
    SocialLog.log("Plugin.InviteMsgFetcher", new Object[] { "doFetchMsg phone = ", phone });
    String result = RankDataLoader.load(context, new RankDataLoader.ParamsProvider<String>()
    {
      public String provide()
      {
        return InviteFriendFetcher.requestInviteMsg(context, phone, customerContent, userNick);
      }
    });
    return result;
  }

  /**
   * The access token is encrypted, as are phone and sdkver but only when a phone is given, while
   * appid and nonce stay plain; one desKey serves signing, fetching and decryption.
   */
  private static String requestInviteMsg(Context context, String phone, String customerContent, String userNick)
  {
    String baseUrl = "http://friends.service.example/11/friend/invitemsg?";
    List<RequestParams.RequestParam> plainParams = new ArrayList();
    String appId = DisplayUtil.getAppId(context);
    String nonce = FriendsUtils.generateNonce();
    String token = AccountInfo.getAccessToken();
    plainParams.add(new RequestParams.RequestParam("appid", appId));
    plainParams.add(new RequestParams.RequestParam("nonce", nonce));
    List<RequestParams.RequestParam> encryptParams = new ArrayList();
    encryptParams.add(new RequestParams.RequestParam("access_token", token));
    if (!TextUtils.isEmpty(phone))
    {
      encryptParams.add(new RequestParams.RequestParam("phone", phone));
      String sdkVersion = RequestParams.getSdkVersion();
      encryptParams.add(new RequestParams.RequestParam("sdkver", sdkVersion));
    }
    String desKey = FriendsUtils.generateDesKey();
    String url = FriendsUtils.buildSignedUrl(baseUrl, plainParams, encryptParams, encryptParams, desKey);
    SocialLog.log("Plugin.InviteMsgFetcher", new Object[] { "url = ", url });
    String result = HttpServerAgent.fetchResult(context, url, desKey);
    if (!TextUtils.isEmpty(result))
    {
      String serverRet = FriendsUtils.decryptResponse(result, desKey);
      SocialLog.log("Plugin.InviteMsgFetcher", new Object[] { "server_ret = ", serverRet });
      return parseInviteMsg(context, serverRet, customerContent, userNick);
    }
    return null;
  }

  /**
   * Returns null on empty input, a nonzero or missing errno, or empty combined content, and also
   * when data, users or nick is missing, because those strict getters throw into the catch.
   */
  private static String parseInviteMsg(Context context, String serverRet, String customerContent, String userNick)
  {
    if (TextUtils.isEmpty(serverRet))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(serverRet);
      int code = json.optInt("errno", -1);
      if (0 == code)
      {
        JSONObject data = json.getJSONObject("data");

        // get content
        String content = customerContent;
        // customerContent from the caller wins over the server's content.
        if (TextUtils.isEmpty(content))
            content = data.optString("content", "");

        // get downurl
        String downurl = data.optString("downurl", "");
        if(!TextUtils.isEmpty(downurl)) {
            downurl = " " + downurl;
        }

        // join content and downurl
        String combinedContent = appendDownUrl(content, downurl);
        SocialLog.log("Plugin.InviteMsgFetcher", "combined content: ", combinedContent);

        // 邀请消息可加上用户昵称前缀
        if(TextUtils.isEmpty(userNick))
            userNick = "";

        //“我”
        String strM = "我";
        // 已占用字数：“我”加邀请文案
        int length = strM.length() + combinedContent.length();
        //“、”
        String strE = "、";
        //“和“
        String strMr = "和";
        //“ 来自：”
        String strLY = " 来自：";

        //最大字数约束为：70个字
        int maxLen = 70;

        // length starts at 1 for 我 plus the combined content, e.g. 31 for 30 characters of
        // content; each optional piece is kept only if the total stays at or under 70.
        if(!TextUtils.isEmpty(combinedContent))
        {
          StringBuffer sb = new StringBuffer();

          // The player nick needs consent from PrivacySettings and must fit; a 3-character nick
          // takes length from 31 to 34.
          if(!TextUtils.isEmpty(userNick) && PrivacySettings.getInstance().isAgreeAddNickToInvitemsg(context)
                 && (length + userNick.length() <= maxLen)) {
            // 追加玩家昵称
              sb.append(userNick);
              length += userNick.length();
          }

          //拼接“我”
          sb.append(strM);

          ArrayList<String> friendList = new ArrayList<String>();

            JSONArray users = data.getJSONArray("users");
            int jsonArrayLen = users.length();

            for (int index = 0; index < jsonArrayLen; index++)
            {
              JSONObject user = users.getJSONObject(index);
              String nick = user.getString("nick");
              if(!TextUtils.isEmpty(nick)) {
                  // Only the user at array index 0 gets the 和 prefix, so if that nick is empty the
                  // first listed friend gets 、 instead.
                  String item = 0 == index ? strMr + nick : strE + nick;

                  int len = length + item.length();
                  // The loop stops at the first nick that would exceed 70 and tries no later ones;
                  // from 34, 和Bo gives 37 and 、Cy gives 40.
                  if(len > maxLen) {
                      break;
                  } else {
                      friendList.add(item);
                      length = len;
                  }
              }
            }

            for (String item : friendList) {
                sb.append(item);
            }

            // 拼接邀请文案
            sb.append(combinedContent);

            String myNick = AccountInfo.getNickName();

            String strFromMyNick = "";
            if(!TextUtils.isEmpty(myNick)) {
                strFromMyNick = strLY+myNick;
            }

            // The suffix is appended only if it fits, and length is not updated since nothing
            // follows it.
            if(length + strFromMyNick.length() <= maxLen) {
                // 尾部追加 ”来自：<自己昵称>“
                sb.append(strFromMyNick);
            }

            return sb.toString();
        }
      }
    }
    catch (Exception e)
    {
      SocialLog.logWarnWithError("Plugin.InviteMsgFetcher", "", e);
      SocialLog.log("Plugin.InviteMsgFetcher", new Object[] { "exception in parseInviteMsgFromServerRet", e
              .getLocalizedMessage() });
    }
    return null;
  }


    private static String appendDownUrl(String content, String downUrl) {
        SocialLog.log("Plugin.InviteMsgFetcher", new Object[]{"check add down url, content: " + content +" d: "+downUrl});

        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (content.indexOf("http://") < 0) {
            content = content + downUrl;
        }

        return content;
    }
}
