package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginActivity;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStatus;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;

import org.json.JSONObject;

/**
 * The login without network, for callers that allow it ("support_offline"): the account that
 * logged in last goes on offline, and the caller hears an offline result (errno 1, data.mode
 * "offline", no access token).
 */
public class OfflineLoginLayer {

	public void run(PluginActivity plugin, Intent intent) {
		Activity activity = (Activity) plugin;
		// The offline flag is set before the result is built, whether or not an account is cached.
		LoginStatus.setOfflineLogin(true);
		String account = LocalCache.getLastLoginAccount(activity);
		// With no cached account the last account is left unchanged, and the result carries no
		// "account".
		if (!TextUtils.isEmpty(account)) {
			AccountInfo.setLastAccount(account);
		}
		String result;
		try {
			JSONObject data = new JSONObject();
			data.put("mode", "offline");
			data.put("access_token", "");
			if (!TextUtils.isEmpty(account)) {
				data.put("account", account);
			}
			JSONObject json = new JSONObject();
			json.put("errno", 1);
			json.put("data", data);
			result = json.toString();
		} catch (Exception e) {
			Logger.error("OfflineLoginLayer", "build result error", e);
			// This fallback matches the built result except that it has no account.
			result = "{\"errno\":1,\"data\":{\"mode\":\"offline\",\"access_token\":\"\"}}";
		}
		((ActivityControlHost) plugin).execCallback(result);
		// The callback is answered before the screen finishes.
		activity.finish();
	}
}
