/*
 * Handles login-layer results for the pay module. onLoginCallback turns the raw login JSON into an
 * object with error_code and data, passes it to the hosting activity's callback and finishes that
 * activity. On success it also starts a LoginModule. Both callbacks then broadcast
 * action_login_finish with the app's package name.
 */
package com.qihoo.gamecenter.sdk.pay.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.LoginLayer;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.modules.LoginModule;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletin;

import org.json.JSONObject;

public class LoginBridge extends LoginLayer {

    @Override
    public void onLoginCallback(Activity activity, String loginRet) {
        JSONObject jsonRetObj = null;
        JSONObject dataObj = null;

        JSONObject jsonFinalObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(loginRet)) {
                jsonRetObj = new JSONObject(loginRet);
                if (jsonRetObj != null) {
                    // A missing errno reads as 0 through optInt.
                    int errno = Integer.valueOf(jsonRetObj.optInt("errno"));
                    jsonFinalObj.put("error_code", errno);

                    // getJSONObject throws if data is absent or not an object. The catch then
                    // leaves only error_code in the result.
                    dataObj = jsonRetObj.getJSONObject("data");
                    if (errno == 0 &&
                            dataObj != null) {
                        String at = dataObj.optString("access_token");
                        String ei = dataObj.optString("expires_in");

                        JSONObject ret_obj = new JSONObject();
                        ret_obj.put("access_token", at);
                        ret_obj.put("expires_in", ei);

                        jsonFinalObj.put("data", ret_obj);

                        // Runs only on errno 0, after access_token and expires_in are copied into
                        // the result.
                        LoginModule loginModule = new LoginModule();
                        loginModule.start(activity, null, null);
                    } else {
                        if (dataObj == null) {
                            jsonFinalObj.put("data", "");
                        } else {
                            jsonFinalObj.put("data", dataObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            PayLogger.error("LoginBridge", e.toString());
        } finally {
            ((ActivityControlHost) activity).execCallback(jsonFinalObj.toString());
            activity.finish();
        }

        // Sent after the activity is finished, with login_success true whatever errno was.
        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", activity.getPackageName());
        intent.putExtra("login_success", true);
        activity.sendBroadcast(intent);
        PayLogger.debug("LoginBridge", "login finish broad cast sended! true");
    }

    @Override
    public void onLoginFinished(Activity activity) {
        // Notifies the bulletin with false, then sends the same broadcast as onLoginCallback.
        CompetitionBulletin.getInstance().onLoginFinished(false);

        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", activity.getPackageName());
        intent.putExtra("login_success", true);
        activity.sendBroadcast(intent);
        PayLogger.debug("LoginBridge", "login finish broad cast sended! true");
    }
}
