package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.LoginVersion;
import com.qihoo.gamecenter.sdk.login.plugin.cache.AccountCache;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ClickSpan;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.zalrelor.uac.android.common.util.SystemPropertiesUtil;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.Closeable;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数与常用工具
 *
 * The signed requests of the login plug-in, used by the other plug-ins too, and the small chores
 * of their screens.
 * <p>
 * A signed request: buildUrl(url, plainParams, encryptParams, signedParams, desKey) appends
 * <ul>
 * <li>the plain parameters in the clear (appid, nonce);</li>
 * <li>"data": the encrypted parameters as "name=value&amp;..." encrypted with desKey
 * (EncryptUtil, DES, Base64);</li>
 * <li>"skey": desKey encrypted with the service's RSA public key (RsaHelper), Base64, so the
 * service can read "data" and answer encrypted with the same key;</li>
 * <li>"sign": MD5 of the plain and signed parameters sorted by name as "name=value&amp;...",
 * followed by desKey.</li>
 * </ul>
 * All values are URL-encoded. The answer comes back encrypted with desKey (see decrypt).
 */
public class RequestParams {
	private static final String TAG = "Login.RequestParams";

	/** the pages the login screens link to */
	private static final String SOFT_LICENSE_URL = "https://account.example/sdk/license.html";
	private static final String USER_EXPERIENCE_URL = "https://account.example/sdk/experience.html";

	/** the in-SDK web page screen */
	private static final int FUNC_CODE_WEBVIEW = 263;

	/**
	 * One generator serves all nonces.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * One parameter of a request, usable as a form field.
	 */
	public static class RequestParam implements NameValuePair {
		private final String name;
		private final String value;

		public RequestParam(String name, String value) {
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

		@Override
		public String toString() {
			// Unencoded "name=value", the same form join and sign use.
			return name + "=" + value;
		}
	}

	/** a parameter, as the social plug-in names it */
	public static class Param extends RequestParam {
		public Param(String name, String value) {
			super(name, value);
		}
	}

	/** a parameter, as the share plug-in names it */
	public static class URLParamEntry extends RequestParam {
		public URLParamEntry(String name, String value) {
			super(name, value);
		}
	}

	/********************************* 版本 *********************************/

	/** the SDK's version code, sent as "sdkver" */
	public static String getSdkVersion() {
		return String.valueOf(LoginVersion.VERSION_CODE);
	}

	public static String getSdkVer() {
		return getSdkVersion();
	}

	/** the SDK's version name */
	public static String getVersion() {
		return LoginVersion.VERSION_NAME;
	}

	/********************************* 密钥 *********************************/

	/** a fresh nonce: 16 random hex digits */
	public static String getNonce() {
		// 8 random bytes give 16 lower-case hex digits.
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xf drops the sign of a byte, e.g. byte -1 (0xff) gives "ff", not a
			// negative digit.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static String generateNonce() {
		return getNonce();
	}

	public static String createNonce() {
		return getNonce();
	}

	/** a fresh key for one request: 8 letters and digits, a DES key */
	public static String getDesKey() {
		// Each call gives a new key. The answer is decrypted with the key passed to buildUrl, so
		// the caller must keep that key rather than ask again; the same holds for the aliases
		// below.
		return DisplayUtil.generateRandomKey();
	}

	public static String generateDesKey() {
		return getDesKey();
	}

	public static String createDesKey() {
		return getDesKey();
	}

	public static String generateKey() {
		return getDesKey();
	}

	public static String generateSignKey() {
		return getDesKey();
	}

	public static String getPrivateKey() {
		return getDesKey();
	}

	/** the MD5 (lower-case hex) of the text */
	public static String hash(String text) {
		return PasswordEncoder.encode(text);
	}

	/********************************* 签名请求 *********************************/

	/**
	 * The url of a signed request; see the class comment. The url should end with "?" or "&amp;"
	 * or have no query; a missing separator is added.
	 */
	public static String buildUrl(String url, List<? extends RequestParam> plainParams,
			List<? extends RequestParam> encryptParams, List<? extends RequestParam> signedParams, String desKey) {
		// A null url counts as empty: no '?' is added and the query starts at the front.
		StringBuilder sb = new StringBuilder(null == url ? "" : url);
		if (sb.length() > 0 && sb.indexOf("?") < 0) {
			sb.append('?');
		} else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
			sb.append('&');
		}
		// '&' is written only before the second and later parameters past this point, so no "?&"
		// or "&&" appears.
		int queryStart = sb.length();
		if (null != plainParams) {
			for (RequestParam p : plainParams) {
				append(sb, p.getName(), p.getValue(), queryStart);
			}
		}
		// The encrypted parameters are joined unencoded; only the encrypted result is URL-encoded,
		// by append.
		String encrypted = join(encryptParams, false);
		if (!TextUtils.isEmpty(desKey)) {
			if (encrypted.length() > 0) {
				// If encryption returns null, append leaves "data" out.
				append(sb, "data", EncryptUtil.encryptToBase64(encrypted, desKey), queryStart);
			}
			// skey is sent even without encrypted parameters. It is left out when encryptKey
			// returns null.
			append(sb, "skey", encryptKey(desKey), queryStart);
		} else if (null != encryptParams) {
			// without a key the parameters can only go in the clear
			for (RequestParam p : encryptParams) {
				append(sb, p.getName(), p.getValue(), queryStart);
			}
		}
		// signedParams only enter the sign and are never written to the url. The encrypted
		// parameters are not signed.
		append(sb, "sign", sign(plainParams, signedParams, desKey), queryStart);
		return sb.toString();
	}

	public static String buildSignedUrl(String url, List<? extends RequestParam> plainParams,
			List<? extends RequestParam> encryptParams, List<? extends RequestParam> signedParams, String desKey) {
		return buildUrl(url, plainParams, encryptParams, signedParams, desKey);
	}

	public static String buildRequestUrl(String url, List<? extends RequestParam> plainParams,
			List<? extends RequestParam> encryptParams, List<? extends RequestParam> signedParams, String desKey) {
		return buildUrl(url, plainParams, encryptParams, signedParams, desKey);
	}

	/**
	 * The signed request of buildUrl split for a POST: [("url", the url up to its "?"),
	 * ("signid", the signed query)]; the query goes in the body as "signid".
	 */
	public static List<RequestParam> buildSignedParams(String url, List<? extends RequestParam> plainParams,
			List<? extends RequestParam> encryptParams, List<? extends RequestParam> signedParams, String desKey) {
		String signed = buildUrl(url, plainParams, encryptParams, signedParams, desKey);
		int pos = signed.indexOf('?');
		List<RequestParam> result = new ArrayList<RequestParam>();
		result.add(new RequestParam("url", pos < 0 ? signed : signed.substring(0, pos + 1)));
		result.add(new RequestParam("signid", pos < 0 ? "" : signed.substring(pos + 1)));
		return result;
	}

	private static void append(StringBuilder sb, String name, String value, int queryStart) {
		// A parameter with an empty name or a null value is skipped, so a failed step leaves its
		// parameter out instead of writing "null".
		if (TextUtils.isEmpty(name) || null == value) {
			return;
		}
		if (sb.length() > queryStart) {
			sb.append('&');
		}
		sb.append(name).append('=').append(EncryptUtil.urlEncode(value));
	}

	private static String join(List<? extends RequestParam> params, boolean sorted) {
		StringBuilder sb = new StringBuilder();
		if (null == params) {
			return "";
		}
		for (RequestParam p : params) {
			if (TextUtils.isEmpty(p.getName()) || null == p.getValue()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p.getName()).append('=').append(p.getValue());
		}
		return sb.toString();
	}

	private static String sign(List<? extends RequestParam> plainParams, List<? extends RequestParam> signedParams,
			String desKey) {
		// Sorted by name in String order, upper case before lower case. A name in both lists keeps
		// the value from signedParams.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (List<? extends RequestParam> list : new List[] { plainParams, signedParams }) {
			if (null == list) {
				continue;
			}
			for (RequestParam p : list) {
				if (!TextUtils.isEmpty(p.getName()) && null != p.getValue()) {
					sorted.put(p.getName(), p.getValue());
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		// Values are signed unencoded. Example: plain appid=1 and nonce=ab, signed qid=9, key k
		// gives the MD5 of "appid=1&nonce=ab&qid=9k". Without a key nothing is appended.
		return PasswordEncoder.encode(sb.toString() + (null == desKey ? "" : desKey));
	}

	private static String encryptKey(String desKey) {
		try {
			// Only reached with a non-empty key.
			byte[] encrypted = RsaHelper.transform(desKey.getBytes("UTF-8"));
			return null == encrypted ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.error(TAG, "encrypt key error", e);
			return null;
		}
	}

	/********************************* 应答 *********************************/

	/**
	 * The text of an answer encrypted with desKey: an answer that is already JSON is returned as
	 * it is (the HTTP layer may have decrypted it), anything else is decrypted from Base64; null
	 * when it is neither.
	 */
	public static String decrypt(String response, String desKey) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		String trimmed = response.trim();
		// An answer that starts like a JSON object or array is passed through, so one the HTTP
		// layer already decrypted is not decrypted twice.
		if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
			return trimmed;
		}
		return EncryptUtil.decryptFromBase64(trimmed, desKey);
	}

	public static String decryptResponse(String response, String desKey) {
		return decrypt(response, desKey);
	}

	public static String decryptResult(String response, String desKey) {
		return decrypt(response, desKey);
	}

	public static String parseResponse(String response, String desKey) {
		return decrypt(response, desKey);
	}

	/**
	 * Decrypts and parses the answer of a signed request. The result is null only for an empty
	 * answer; an answer that is not JSON has a null json. A failed answer (not JSON, or errno
	 * other than 0) is logged under the caller's tag with the url.
	 */
	public static HttpResponse2 parseResponse(String tag, Context context, String response, String desKey,
			String url) {
		if (TextUtils.isEmpty(response)) {
			Logger.error(tag, "empty response, url = " + url);
			return null;
		}
		HttpResponse2 resp = new HttpResponse2();
		resp.rawContent = response;
		resp.content = decrypt(response, desKey);
		resp.text = resp.content;
		if (null != resp.content) {
			try {
				resp.json = new JSONObject(resp.content);
				resp.jsonString = resp.content;
				// A JSON answer without "errno" gets -1 and so counts as failed below.
				resp.errno = resp.json.optInt("errno", -1);
				resp.errmsg = resp.json.optString("errmsg", null);
			} catch (Exception e) {
				// An answer that decrypts to a JSON array, or to no JSON at all, keeps its text
				// and content but has a null json.
				resp.json = null;
			}
		}
		// This only logs; the caller still gets resp and decides what to do.
		if (null == resp.json || 0 != resp.errno) {
			Logger.error(tag, "request failed: " + resp.getErrorMessage() + ", url = " + url);
		}
		return resp;
	}

	/**
	 * The same for an answer that is not encrypted.
	 */
	public static HttpResponse2 parseResponse(String tag, Context context, String response, String url) {
		return parseResponse(tag, context, response, null, url);
	}

	/** {"errno":code,"errmsg":message} */
	public static String buildErrorResult(int code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("errno", code);
			// A null message becomes "", e.g. (3, null) gives {"errno":3,"errmsg":""}.
			json.put("errmsg", null == message ? "" : message);
		} catch (Exception e) {
			Logger.error(TAG, "build error result error", e);
		}
		return json.toString();
	}

	/********************************* 尺寸 *********************************/

	public static int dipToPx(Context context, float dp) {
		return DisplayUtil.dipToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dp(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** a screen narrower than 320dp on its short side */
	public static boolean isSmallScreen(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// smallestScreenWidthDp is 0 when undefined, which does not count as small.
		return config.smallestScreenWidthDp > 0 && config.smallestScreenWidthDp < 320;
	}

	/**
	 * @param landscape extra "screen_orientation": true for landscape, false for portrait
	 */
	public static void setScreenOrientation(boolean landscape, Activity activity) {
		if (null != activity) {
			// The sensor variants allow both landscape directions, or both portrait ones.
			activity.setRequestedOrientation(landscape
					? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/********************************* 网络与设备 *********************************/

	public static boolean isNetworkAvailable(Context context) {
		if (null == context) {
			return false;
		}
		// Any failure, such as a missing network-state permission, reads as no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
			return null != info && info.isConnected();
		} catch (Exception e) {
			Logger.error(TAG, "network state error", e);
			return false;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Whether there is a network; without one the message is shown as a toast. tag names the
	 * caller in the log.
	 */
	public static boolean checkNetwork(Context context, String message, String tag) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			Logger.info(TAG, "no network, caller: " + tag);
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(context, message);
			}
		}
		return available;
	}

	public static boolean isNetworkAvailable(Context context, String message, String tag) {
		return checkNetwork(context, message, tag);
	}

	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
			// Counts only when connected. A null context ends in the catch as false.
			return null != info && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasSimCard(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only a ready SIM counts; an absent, locked or unknown one gives false.
			return null != tm && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	/** the device id (see DisplayUtil.getDeviceId), sent hashed as "mid" */
	public static String getDeviceId(Context context) {
		return DisplayUtil.getDeviceId(context);
	}

	public static String getMid(Context context) {
		return getDeviceId(context);
	}

	/** a phone of the 360 OS (Qiku) */
	public static boolean isQikuSystem(Context context) {
		return SystemPropertiesUtil.is360OS();
	}

	/** whether the Weibo client is installed */
	public static boolean canShareWeibo(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** the address of the host, or null when it can't be resolved; not on the main thread */
	public static String resolveHost(String host) {
		// This is a blocking lookup. On the main thread Android throws, which lands here as null.
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			Logger.error(TAG, "resolve host error: " + host, e);
			return null;
		}
	}

	/********************************* 文本 *********************************/

	public static boolean isAllDigits(String text) {
		// The empty check is needed because isDigitsOnly("") is true. isDigitsOnly also accepts
		// any Unicode digit.
		return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
	}

	/** a mainland mobile number: 11 digits starting with 1 */
	public static boolean isPhoneNumber(String text) {
		// matches() needs the whole text, so a leading "+86", spaces or dashes fail.
		return null != text && text.matches("1\\d{10}");
	}

	public static boolean isValidPhone(String text) {
		return isPhoneNumber(text);
	}

	/** an account whose login name is a mobile number */
	public static boolean isPhoneAccount(Context context, String account) {
		// The context is not used; only the form of the name counts.
		return isPhoneNumber(account);
	}

	public static boolean hasFlag(int flags, int flag) {
		// All bits of flag must be set, e.g. flags 6 with flag 2 is true, with flag 3 false. A
		// flag of 0 is always true.
		return (flags & flag) == flag;
	}

	public static int clearFlag(int flags, int flag) {
		return flags & ~flag;
	}

	/**
	 * Makes a part of the view's text a link: the span goes on [clickStart, clickEnd) moved by
	 * the span's own offsets, and [boldStart, boldEnd) is set bold.
	 */
	public static void setClickableSpan(TextView view, SpannableString text, ClickSpan span, int clickStart,
			int clickEnd, int boldStart, int boldEnd) {
		int length = text.length();
		// Offsets are added first, then both ends are clamped to [0, length], e.g. length 10,
		// clickEnd 8 and end offset 5 give 10.
		int start = clamp(clickStart + span.getStartOffset(), length);
		int end = clamp(clickEnd + span.getEndOffset(), length);
		// An empty or reversed range is skipped, so setSpan never sees start > end.
		if (start < end) {
			text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int bStart = clamp(boldStart, length);
		int bEnd = clamp(boldEnd, length);
		if (bStart < bEnd) {
			text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), bStart, bEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(text);
		// Without this movement method the TextView does not pass taps to its spans.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static void setClickSpan(TextView view, SpannableString text, ClickSpan span, int clickStart,
			int clickEnd, int boldStart, int boldEnd) {
		setClickableSpan(view, text, span, clickStart, clickEnd, boldStart, boldEnd);
	}

	private static int clamp(int value, int length) {
		return Math.max(0, Math.min(value, length));
	}

	/********************************* 输入法 *********************************/

	public static void hideKeyboard(Activity activity) {
		if (null == activity) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (null == focus) {
			// With no focused view, the decor view still supplies a window token.
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(Activity activity) {
		hideKeyboard(activity);
	}

	public static void hideInputMethod(Activity activity) {
		hideKeyboard(activity);
	}

	/** the keyboard is put away before a panel that sets its own input mode shows */
	public static void adjustSoftInput(Activity activity) {
		hideKeyboard(activity);
	}

	public static void showKeyboard(Context context, EditText input) {
		if (null == input) {
			return;
		}
		// showSoftInput acts on the focused view, so focus comes first. SHOW_IMPLICIT lets the
		// system decline.
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/********************************* 功能调用 *********************************/

	/**
	 * Runs the function named by the intent's "function_code" (Matrix.execute): a job, or its
	 * screen when the function has one.
	 */
	public static void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.execute(context, intent, callback);
	}

	/** opens the login screen of the intent (Matrix.invokeActivity) */
	public static void launchLogin(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(context, intent, callback);
	}

	/** opens the screen of the intent's "function_code" (Matrix.invokeActivity) */
	public static void startFunctionActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(activity, intent, callback);
	}

	/**
	 * Opens the url in the SDK's web page screen; the callback hears when it closes.
	 */
	public static void callFramedWebView(Activity activity, String url, IDispatcherCallback callback) {
		Intent intent = new Intent();
		intent.putExtra("function_code", FUNC_CODE_WEBVIEW);
		intent.putExtra("url", url);
		intent.putExtra("is_in_sdk_call", true);
		// The page follows the activity's current orientation; openPage takes it from the caller
		// instead.
		intent.putExtra("screen_orientation", isLandscape(activity));
		Matrix.invokeActivity(activity, intent, callback);
	}

	private static void openPage(Activity activity, String url, boolean landscape) {
		Intent intent = new Intent();
		intent.putExtra("function_code", FUNC_CODE_WEBVIEW);
		intent.putExtra("url", url);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("screen_orientation", landscape);
		// There is no callback, so nothing hears when these pages close.
		Matrix.invokeActivity(activity, intent, null);
	}

	/** the software license page */
	public static void openSoftLicensePage(Activity activity, boolean landscape) {
		openPage(activity, SOFT_LICENSE_URL, landscape);
	}

	public static void showSoftLicense(Activity activity, boolean landscape) {
		openSoftLicensePage(activity, landscape);
	}

	/** the page of the user experience improvement plan */
	public static void openUserExperiencePage(Activity activity, boolean landscape) {
		openPage(activity, USER_EXPERIENCE_URL, landscape);
	}

	public static void showUserExperience(Activity activity, boolean landscape) {
		openUserExperiencePage(activity, landscape);
	}

	/**
	 * The user closed a login panel: the panel's screen is told to hide its current panel before
	 * the activity finishes.
	 */
	public static CloseNotice forCallback(DialogCallback callback) {
		return new CloseNotice(callback);
	}

	public static CloseNotice newParam(DialogCallback callback) {
		return forCallback(callback);
	}

	/**
	 * Tells a login screen that the user closed it.
	 */
	public static class CloseNotice {
		private final DialogCallback callback;

		CloseNotice(DialogCallback callback) {
			this.callback = callback;
		}

		public void onClose(Activity activity) {
			// The keyboard is hidden even without a callback.
			if (null != callback) {
				callback.hideCurrentDialog();
				callback.hideCommonDialog();
			}
			hideKeyboard(activity);
		}

		public void attach(Activity activity) {
			onClose(activity);
		}
	}

	/********************************* 其他 *********************************/

	/** keeps the session's qt for the account, so the account can log in again with it */
	public static void saveQtForAccount(Context context, String account) {
		String qt = AccountInfo.getQt();
		// Nothing is kept without an account or a qt, so an earlier kept qt is not overwritten
		// with an empty one.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(qt)) {
			AccountCache.getInstance(context).setCachedQt(account, qt);
		}
	}

	public static void close(Closeable closeable) {
		if (null != closeable) {
			try {
				// A close error is ignored, and a null argument is allowed.
				closeable.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
