/*
 * Downloads login switches from the server on a background task and caches them as 0/1 longs in
 * the "qh_login_cfg" preference store, where the public getters read them back. fetchLoginConfig
 * builds a signed request, parses the reply and rewrites all three flags through the private
 * setters only when errno is 0 and data.setting is present. Until a fetch succeeds the getters
 * fall back to 1, so every feature reads as on. A failed or skipped fetch leaves whatever was
 * stored before.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginLogicConfigHelper {
  public static void fetchLoginConfig(final Context paramContext) {
    Logger.debug("LoginLogicConfigHelper", new Object[] { "fetchLoginConfig entry!" });
    // Offline calls return at once without starting the task, so the cached flags stay as they
    // are.
    if (!RequestParams.isNetworkAvailable(paramContext)) {
      return;
    }
    new AsyncTask<Void, Void, String>() {
      protected String doInBackground(Void... paramAnonymousVarArgs) {
        Context localContext = paramContext;
        String serverUrl = "http://api.sdk-portal.example/10/popup/gamesetting?";
        String appSign = DisplayUtil.getAppId(localContext);
        String nonce = RequestParams.createNonce();
        List txtParams = new ArrayList();
        txtParams.add(new RequestParams.RequestParam("appid", appSign));
        txtParams.add(new RequestParams.RequestParam("nonce", nonce));

        List intParams = new ArrayList();
        String sdkver = RequestParams.getSdkVersion();
        intParams.add(new RequestParams.RequestParam("sdkver", sdkver));

        String privateKey = RequestParams.getPrivateKey();
        // The private key fetched here is passed again to parseResponse below, so the request is
        // built and the reply is checked with the same key.
        String url = RequestParams.buildUrl(serverUrl, txtParams, intParams, intParams, privateKey);
        Logger.debug("LoginLogicConfigHelper", "appid", appSign);
        Logger.debug("LoginLogicConfigHelper", "nonce", nonce);
        Logger.debug("LoginLogicConfigHelper", "sdkver", sdkver);
        Logger.debug("LoginLogicConfigHelper", "url", url);
        String serverRes = HttpServerAgent.fetchResult(paramContext, url);
        Logger.debug("LoginLogicConfigHelper", "serverRes: ", serverRes);
        HttpResponse2 localHttpResponse = RequestParams.parseResponse("LoginLogicConfigHelper", paramContext, serverRes, privateKey, url);
        if ((localHttpResponse != null) && (localHttpResponse.json != null)) {
          try {
            Logger.debug("LoginLogicConfigHelper", "server res json: ", localHttpResponse.json);
            // A reply without errno yields -1, and nothing is written.
            int errno = localHttpResponse.json.optInt("errno", -1);
            if (0 == errno) {
              // getJSONObject throws when data or setting is absent. This happens before any
              // setter runs, so the catch below leaves all three flags untouched.
              JSONObject settingInfo = localHttpResponse.json.getJSONObject("data").getJSONObject("setting");
              int phoneReg = settingInfo.optInt("phone_reg", 1);
              int simReg = settingInfo.optInt("sim_reg", 1);
              int noSimReg = settingInfo.optInt("nosim_reg", 1);
              // A phone_reg of 1, or a missing phone_reg, stores 1; any other value stores 0.
              boolean isOneKeyLoginEnabled = phoneReg == 1;
              setOneKeyLoginOff(paramContext, isOneKeyLoginEnabled);
              // The SIM flags are inverted: sim_reg 0 stores 1, while 1 or a missing field stores
              // 0. nosim_reg below follows the same rule.
              boolean quickRegisterSim = 0 == simReg;
              setQuickRegisterRandomAccountSim(paramContext, quickRegisterSim);
              boolean quickRegisterNoSim = 0 == noSimReg;
              setQuickRegisterRandomAccountNoSim(paramContext, quickRegisterNoSim);
            }
          }
          catch (Throwable localThrowable)
          {
            localThrowable.printStackTrace();
            Logger.error("LoginLogicConfigHelper", "parse server ret error: ", localThrowable);
          }
        }
        // No onPostExecute is defined, so the returned value is never used; the preference writes
        // are the only result.
        return null;
      }
    }
    .execute(new Void[0]);
  }
  
  public static boolean isOneKeyLoginEnabled(Context paramContext)
  {
    // Returns true for a stored 1 or when nothing was ever stored, and false for any other value.
    if (1L == PreferenceUtil.getLong(paramContext, "onekeylogin_open", 1L, "qh_login_cfg")) {
      return true;
    }
    return false;
  }
  
  public static boolean isQuickRegisterRandomAccount(Context paramContext, boolean paramBoolean)
  {
    Logger.debug("LoginLogicConfigHelper", new Object[] { "isQuickRegisterRandomAccount entry! simcard: ", Boolean.valueOf(paramBoolean) });
    String key;
    // true selects the SIM-card key and false the no-SIM key; both default to 1 and so read as
    // true.
    if (paramBoolean)
    key = "quick_register_random_account_sim";
    else key = "quick_register_random_account_nosim";
    long val = PreferenceUtil.getLong(paramContext, key, 1L, "qh_login_cfg");
    Logger.debug("LoginLogicConfigHelper", new Object[] { "key: ", key, " val: ", Long.valueOf(val) });
    if (1L == val) {
      return true;
    }
    return false;
  }
  
  private static void setOneKeyLoginOff(Context paramContext, boolean paramBoolean)
  {
    Logger.debug("LoginLogicConfigHelper", new Object[] { "setIsOneKeyLoginOff: ", Boolean.valueOf(paramBoolean) });
    // true writes 1, which isOneKeyLoginEnabled reports as enabled.
    PreferenceUtil.putLong(paramContext, "onekeylogin_open", paramBoolean ? 1L : 0L, "qh_login_cfg");
  }
  
  private static void setQuickRegisterRandomAccountSim(Context paramContext, boolean paramBoolean)
  {
    Logger.debug("LoginLogicConfigHelper", new Object[] { "setIsQuickRegisterRandomAccountSim: ", Boolean.valueOf(paramBoolean) });
    PreferenceUtil.putLong(paramContext, "quick_register_random_account_sim", paramBoolean ? 1L : 0L, "qh_login_cfg");
  }
  
  private static void setQuickRegisterRandomAccountNoSim(Context paramContext, boolean paramBoolean)
  {
    Logger.debug("LoginLogicConfigHelper", new Object[] { "setIsQuickRegisterRandomAccountNoSim: ", Boolean.valueOf(paramBoolean) });
    PreferenceUtil.putLong(paramContext, "quick_register_random_account_nosim", paramBoolean ? 1L : 0L, "qh_login_cfg");
  }
}
