package com.qihoo.gamecenter.sdk.login.plugin.url;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the account service used by the find-password screen.
 */
public class UrlBuilder {

	/**
	 * Asks whether the account exists (CommonAccount.checkAccountExist; errno 1036 when it
	 * doesn't) and, when it does, its secure phone ("data"/"secmobile").
	 *
	 * @param type
	 *            the kind of the account as the service numbers it; empty lets the service tell
	 * @param from
	 *            where the caller came from; the service isn't told
	 * @return null for a null account
	 */
	public static String buildAccountCheckUrl(Context ctx, String account, String type, String from) {
		if (null == account) {
			return null;
		}
		Map params = new HashMap();
		params.put("method", "CommonAccount.checkAccountExist");
		params.put("account", account);
		if (!TextUtils.isEmpty(type)) {
			params.put("type", type);
		}
		params.put("fields", "secmobile");
		params.put("des", "0");
		Logger.debug("UrlBuilder", "buildAccountCheckUrl params = ", params.keySet());
		return RequestSigner.buildUrl(params, DisplayUtil.getAppId(ctx));
	}
}
