/*
 * Parses the "result" JSON from a phone-binding result map, logs it, and asks contentView to run
 * checkAndBindPhone again when errno is 0.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.BindResultCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;

import org.json.JSONObject;

class BindPhoneResultCallback implements BindResultCallback {
	/**
	 * Must be set before onResult runs.
	 */
	BindPhoneContentView contentView;

	@Override
	public void onResult(Map map) {
		JSONObject jsonObject;
		if (map != null) {
			jsonObject = JsonUtil.parseJsonObject((String) map
					.get("result"));
			PayLogger.log("BindPhoneContentView",
					"onSmsBindPhoneNumberResult --> result = ", String.valueOf(jsonObject));
			// optInt defaults to -1, so a missing errno counts as failure.
			if (jsonObject != null
					&& jsonObject.optInt("errno", -1) == 0) {
				contentView.checkAndBindPhone();
			}
		}
	}
}
