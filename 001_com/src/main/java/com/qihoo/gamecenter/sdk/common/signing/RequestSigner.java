package com.qihoo.gamecenter.sdk.common.signing;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 账号接口请求签名
 * 
 * Builds the URLs of the account service's API (api.php): the call's parameters, with the SDK's
 * version, "from" and "format", are signed ("sig": MD5 of the parameters sorted by name as
 * name=value run together, followed by the sign key) and sent encrypted as "parad" (EncryptUtil
 * with the param key, URL-encoded), next to "from" in the clear. A call made with "des" other
 * than "0" gets its reply encrypted the same way (see resolveUrl).
 */
public class RequestSigner {

	private static final String TAG = "RequestSigner";

	/** 账号接口地址 */
	public static final String API_URL = "https://passport.account.example/api.php?";

	/** The service's name for the SDK; a setting of the deployment. */
	private static final String FROM = "YOUR_FROM_ID";

	/** The key "parad" and encrypted replies are encrypted with; a setting of the deployment. */
	private static final String PARAM_KEY = "YOUR_PARAM_KEY";

	/** The key calls are signed with when the caller gives none; a setting of the deployment. */
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * @return the key "parad" is encrypted with
	 */
	public static String getParamKey() {
		return PARAM_KEY;
	}

	/**
	 * @return the SDK's name for the account service's statistics ("from")
	 */
	public static String getFromTag(Context context) {
		// context is not used. This returns the same value as getSource.
		return FROM;
	}

	/**
	 * @return the SDK's name for the account service's web pages ("src")
	 */
	public static String getSource(Context context) {
		return FROM;
	}

	/**
	 * @param appId
	 *            sent as "appid" when not empty
	 */
	public static String buildUrl(Map params, String appId) {
		return buildParams(params, SIGN_KEY, appId, true);
	}

	public static String buildParams(Map params, int appId) {
		// The appId is sent as its decimal text, e.g. 0 is sent as "0".
		return buildUrl(params, String.valueOf(appId));
	}

	/**
	 * @param signKey
	 *            the key to sign with
	 */
	public static String buildParams(Map params, String signKey) {
		return buildParams(params, signKey, null, true);
	}

	/**
	 * @param signKey
	 *            the key to sign with (the default one when empty)
	 * @param appId
	 *            sent as "appid" when not empty
	 * @param encrypt
	 *            send the parameters as "parad"; else they go in the clear
	 * @return the URL of the call, null without parameters
	 */
	public static String buildParams(Map params, String signKey, String appId, boolean encrypt) {
		if (params == null) {
			return null;
		}
		// The TreeMap keeps names sorted, and both the signature and the query follow that order.
		// E.g. b=2, a=1 are signed as "a=1b=2" followed by the key.
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			// Null keys, null values and empty names are dropped, so they are neither signed nor
			// sent.
			if (e.getKey() != null && e.getValue() != null && String.valueOf(e.getKey()).length() > 0) {
				all.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		// "v" and "from" always replace the caller's values, while "format" is only added when the
		// caller gave none.
		all.put("v", SDKVersion.SDK_VERSION_NAME);
		all.put("from", FROM);
		if (!all.containsKey("format")) {
			all.put("format", "json");
		}
		if (!TextUtils.isEmpty(appId)) {
			// A non-empty appId replaces any "appid" the caller passed.
			all.put("appid", appId);
		}

		StringBuilder signText = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			// Values enter the signature unencoded but enter the query URL-encoded.
			signText.append(e.getKey()).append('=').append(e.getValue());
		}
		signText.append(TextUtils.isEmpty(signKey) ? SIGN_KEY : signKey);
		// "sig" is added after signing, so it is sent but is not part of what it signs.
		all.put("sig", PasswordEncoder.md5(signText.toString()));

		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(e.getKey()).append('=').append(EncryptUtil.urlEncode(e.getValue()));
		}

		if (!encrypt) {
			return API_URL + query;
		}
		// The whole encoded query, "sig" included, is encrypted and then URL-encoded again as the
		// value of "parad".
		String parad = EncryptUtil.encryptToBase64(query.toString(), PARAM_KEY);
		if (parad == null) {
			CommonLogger.error(TAG, "can't encrypt the parameters");
			// A failed encryption returns null, the same result as having no parameters.
			return null;
		}
		return API_URL + "from=" + EncryptUtil.urlEncode(FROM) + "&parad=" + EncryptUtil.urlEncode(parad);
	}

	/**
	 * @return the parameters of a call built here, null for another URL
	 */
	public static Map<String, String> parseParams(String url) {
		// Only URLs that start with API_URL, as the ones built here do, are parsed.
		if (TextUtils.isEmpty(url) || !url.startsWith(API_URL)) {
			return null;
		}
		// A query without "parad" is returned as it stands, "sig" included.
		Map<String, String> query = splitQuery(url.substring(API_URL.length()));
		String parad = query.get("parad");
		if (TextUtils.isEmpty(parad)) {
			return query;
		}
		String plain = EncryptUtil.decryptFromBase64(parad, PARAM_KEY);
		// null when "parad" can't be decrypted.
		return plain == null ? null : splitQuery(plain);
	}

	/**
	 * 解密账号接口的返回
	 * 
	 * @return the reply decrypted, for a call built here that asked for an encrypted reply ("des"
	 *         other than "0"); null otherwise
	 */
	public static String resolveUrl(String url, String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Map<String, String> params = parseParams(url);
		if (params == null) {
			return null;
		}
		String des = params.get("des");
		// A missing "des" or a "des" of "0" means the reply is plain and is not decrypted here.
		if (des == null || "0".equals(des)) {
			return null;
		}
		// Whitespace around the content is dropped before the Base64 is decoded.
		return EncryptUtil.decryptFromBase64(content.trim(), PARAM_KEY);
	}

	private static Map<String, String> splitQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(query)) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			// A pair with no name or no '=' is skipped. A repeated name keeps its last value.
			if (i > 0) {
				// This URL-decoding undoes the encoding that buildParams applies.
				map.put(pair.substring(0, i), EncryptUtil.urlDecode(pair.substring(i + 1)));
			}
		}
		return map;
	}
}
