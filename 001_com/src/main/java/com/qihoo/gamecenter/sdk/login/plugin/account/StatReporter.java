/*
 * Reports failed API calls to a stats endpoint and keeps one-shot timing values for login and
 * registration. sendApiErrorStat builds a report URL from the SDK version, app key, encoded device
 * id, error code, a shortened API name and a timestamp. It then posts the failure content on a new
 * thread. extractApi does the shortening, recovering the method name from the encrypted "parad"
 * parameter of passport URLs. The timing getters reset their stored value after reading.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 上报统计数据
 * 
 */
public class StatReporter {
	private static final String TAG = "Plugin.LoginStatUtils";

	public static String extractApi(String url, boolean isZhushou) {
		Logger.debug(TAG, "extractApiFromUrl Entry! url = ", url);

		String api = url;

		if (TextUtils.isEmpty(url)) {
			if (isZhushou) {
				api = "zhushouservicelogin";
			} else {
				api = "";
			}
		} else if (url.startsWith("https://passport.account.example/api.php?")) {
			String method = extractMethod(url);
			// When no method is found, api keeps the full passport URL.
			if (!TextUtils.isEmpty(method)) {
				api = "http://login.account.example/intf.php?method=" + method;
				if (isZhushou) {
					api += "&type=zhushouservicelogin";
				}
			}
		} else {
			int pos = url.indexOf("?");
			// A "?" at position 0 or no "?" at all leaves the URL whole.
			if (pos > 0) {
				api = url.substring(0, pos);
			}
		}

		Logger.debug(TAG, "extract res = ", api);

		// When encoding throws, the unencoded api is returned.
		try {
			return URLEncoder.encode(api, "UTF-8");
		} catch (Exception e) {
		}

		return api;
	}

	private static String extractMethod(String url) {
		String str = url.substring("https://passport.account.example/api.php?".length());
		if (!TextUtils.isEmpty(str)) {
			// split
			String parad = getQueryParam(str, "parad");
			if (!TextUtils.isEmpty(parad)) {
				// decrypt
				String decrypt = parad;
				decrypt = EncryptUtil.urlDecode(decrypt);
				// The value is URL-decoded before Base64 decryption with the request-signing
				// parameter key, then parsed again as a query.
				decrypt = EncryptUtil.decryptFromBase64(decrypt, RequestSigner.getParamKey());

				// split
				String method = getQueryParam(decrypt, "method");
				return method;
			}
		}

		return "";
	}

	/**
	 * Splits on "&" and then "="; the first matching key wins, and "" is returned when the key is
	 * absent or has no value.
	 */
	private static String getQueryParam(String str, String key) {
		String[] split = str.split("&");
		for (String keyValuePair : split) {
			if (!TextUtils.isEmpty(keyValuePair)) {
				String[] keyValue = keyValuePair.split("=");
				if (null != keyValue && keyValue.length >= 2) {
					if (keyValue[0].equals(key)) {
						return keyValue[1];
					}
				}
			}
		}

		return "";
	}

	public static void sendApiErrorStat(final Context context, final String errorCode, final String url, final String content, final boolean isZhushou) {
		Logger.debug(TAG, "sendApiErrorStat entry! errcode = ", errorCode, " url = ", url, " content = ", content);

		// An empty URL returns here, so the empty-URL branch of extractApi is not reached from
		// this path.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String ver = AppInfo.getSdkVersion();
				String appid = DisplayUtil.getAppKey(context);
				String mid = AppInfo.getImei(context);
				// The device id is passed through PasswordEncoder before it goes into the query.
				mid = PasswordEncoder.encode(mid);
				long current = System.currentTimeMillis();
				String api = extractApi(url, isZhushou);

				StringBuilder builder = new StringBuilder();
				builder.append("http://gc.stats.example/gamecenter/failedreport?");
				builder.append("sdkver=").append(ver).append("&");
				builder.append("appid=").append(appid).append("&");
				builder.append("errcode=").append(errorCode).append("&");
				builder.append("api=").append(api).append("&");
				builder.append("mid=").append(mid).append("&");
				builder.append("t=").append(String.valueOf(current));

				// This local url shadows the parameter; the failing URL was already used by
				// extractApi above.
				String url = builder.toString();
				Logger.debug(TAG, "url = ", url);

				String postContent = content;
				// Null content is posted as an empty "content" field.
				if (null == postContent) {
					postContent = "";
				}
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new NameValue("content", postContent));

				// The response is only logged; a failed post is not retried.
				String res = HttpServerAgent.fetchListResult(context, params, url);
				Logger.debug(TAG, "res = ", res);
			}
		}).start();

	}
	
	/**
	 * Minimal NameValuePair used to carry the single "content" field to HttpServerAgent.
	 */
	private static class NameValue implements NameValuePair{
		private String name;
		private String value;
		NameValue(String name, String value){
			this.name = name;
			this.value = value;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
		
	}

	private static final String KEY4_LOGIN_TIME_COST = "last_login_time_cost";
	private static final String KEY4_REG_TIME_COST = "last_reg_time_cost";
	private static final String KEY4_REG_TYPE = "last_reg_type";

	public static void saveLoginTimeCost(Context ctx, long timeCost) {
		Logger.debug(TAG, "saveLoginTimeCost4Stat cost = ", timeCost);
		LocalCache.setPluginLong(ctx, KEY4_LOGIN_TIME_COST, timeCost);
	}

	/**
	 * Reading resets the stored value to 0, so a second call returns 0 until saveLoginTimeCost
	 * runs again.
	 */
	public static long getLoginTimeCost(Context ctx) {
		long timeCost = LocalCache.getPluginLong(ctx, KEY4_LOGIN_TIME_COST);
		LocalCache.setPluginLong(ctx, KEY4_LOGIN_TIME_COST, 0);
		return timeCost;
	}

	public static void saveRegisterTimeCost(Context ctx, long timeCost, String type) {
		Logger.debug(TAG, "saveRegisterTimeCost4Stat cost = ", timeCost, " type = ", type);
		LocalCache.setPluginLong(ctx, KEY4_REG_TIME_COST, timeCost);
		LocalCache.setPluginString(ctx, KEY4_REG_TYPE, type);
	}

	public static long getRegisterTimeCost(Context ctx) {
		long timeCost = LocalCache.getPluginLong(ctx, KEY4_REG_TIME_COST);
		LocalCache.setPluginLong(ctx, KEY4_REG_TIME_COST, 0);
		return timeCost;
	}

	/**
	 * Resets the type to ""; it returns null only when no type was ever saved.
	 */
	public static String getRegisterType(Context ctx) {
		String type = LocalCache.getPluginString(ctx, KEY4_REG_TYPE);
		LocalCache.setPluginString(ctx, KEY4_REG_TYPE, "");
		return type;
	}
}
