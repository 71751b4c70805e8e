package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 公共工具类
 * 
 * Sizes for the screen at hand, the app's and the device's identity, request signing and a few
 * helpers for arguments and amounts. Several methods are the same thing under another name, as
 * their callers name it.
 */
public class DisplayUtil {

	private static final String TAG = "DisplayUtil";

	/** Text is laid out for screens at least this wide (dp, short side); narrower ones shrink it. */
	private static final float BASE_SCREEN_WIDTH_DP = 360.0f;

	/** 支付记录中最新一条的创建时间，见 getBigTime / saveBigTime */
	public static long bigTime = 0L;

	/**
	 * Set by init and used only when a size is asked for without a context.
	 */
	private static DisplayMetrics displayMetrics;

	private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom random = new SecureRandom();

	/********************************* 尺寸 *********************************/

	/**
	 * Keeps the display metrics of the given context, for sizes asked for later.
	 */
	public static void init(Context context) {
		if (context != null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}
	}

	/**
	 * Order: the given context's metrics, then those kept by init, then the system's, so a null
	 * context still gives a density.
	 */
	private static DisplayMetrics getMetrics(Context context) {
		if (context != null) {
			return context.getResources().getDisplayMetrics();
		}
		if (displayMetrics != null) {
			return displayMetrics;
		}
		return android.content.res.Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * dp 转为 px
	 */
	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive sizes to the nearest pixel: 3dp at density
		// 1.5 is 4.5, giving 5.
		return (int) (dipToPxFloat(context, dp) + 0.5f);
	}

	public static float dipToPxFloat(Context context, float dp) {
		return dp * getMetrics(context).density;
	}

	public static float dipToFloat(Context context, float dp) {
		return dipToPxFloat(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dp(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int toPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	/**
	 * 适配屏幕的字号
	 * 
	 * @param size
	 *            字号，单位dp
	 * @return the size in dp for this screen: as given on screens at least 360dp wide (short side),
	 *         smaller in proportion on narrower ones
	 */
	public static float scaleTextSize(Context context, float size) {
		DisplayMetrics metrics = getMetrics(context);
		// Short side in dp: 720x1280 px at density 2 is 360, so the size stays; 480x800 at 1.5 is
		// 320, so 16 becomes about 14.2.
		float shortSideDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
		// Zero metrics give the size back unscaled rather than zero.
		if (shortSideDp <= 0 || shortSideDp >= BASE_SCREEN_WIDTH_DP) {
			return size;
		}
		return size * shortSideDp / BASE_SCREEN_WIDTH_DP;
	}

	/**
	 * These return the dp value of scaleTextSize, not pixels, whatever the name says.
	 */
	public static float spToPx(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float sp2px(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float sp(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float toSp(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float dip2sp(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float scaleDip(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float scaleFont(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float scaleFontSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float adjustTextSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float getTextSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float getScaledTextSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float getScaledSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float getAppropriateTextSizeDp(Context context, float size) {
		return scaleTextSize(context, size);
	}

	/**
	 * @return x, y of the view in its window
	 */
	public static int[] getLocationInWindow(View view) {
		// Left at 0, 0 when the view is null.
		int[] location = new int[2];
		if (view != null) {
			view.getLocationInWindow(location);
		}
		return location;
	}

	/**
	 * @return x, y of the view on the screen
	 */
	public static int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		if (view != null) {
			view.getLocationOnScreen(location);
		}
		return location;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = activity.getCurrentFocus();
			if (imm != null) {
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				} else if (activity.getWindow() != null) {
					imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
				}
			}
		} catch (Throwable e) {
			CommonLogger.error(TAG, "hideSoftInput", e);
		}
	}

	/********************************* 应用信息 *********************************/

	public static String getAppId(Context context) {
		return String.valueOf(AppInfo.getAppId(context));
	}

	public static String getAppKey(Context context) {
		return AppInfo.getAppKey(context);
	}

	/**
	 * 游戏标识，客服页面按它区分游戏
	 */
	public static String getGameKey(Context context) {
		return AppInfo.getAppKey(context);
	}

	/**
	 * 应用密钥，用于请求签名
	 */
	public static String getAppSecret(Context context) {
		return AppInfo.getPrivateKey(context);
	}

	public static String getSignKey(Context context) {
		return getAppSecret(context);
	}

	/**
	 * The number the account service is told the request comes from: the app id.
	 */
	public static int getFromCode(Context context) {
		return AppInfo.getAppId(context);
	}

	/**
	 * The app id, as the popup guide request sends it.
	 */
	public static String getDisplayInfo(Context context) {
		return getAppId(context);
	}

	public static String getChannel(Context context) {
		return AppInfo.getChannel(context);
	}

	public static String getChannelId(Context context) {
		return AppInfo.getChannel(context);
	}

	/**
	 * User agent of the SDK's requests and pages: the system's, with the SDK's name and version.
	 */
	public static String getUserAgent(Context context) {
		// The system property can be unset or empty; a Mozilla-style agent with the release and
		// model is built instead.
		String agent = System.getProperty("http.agent");
		if (TextUtils.isEmpty(agent)) {
			agent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		}
		return agent + " GameSDK/" + SDKVersion.SDK_VERSION_NAME + " (" + SDKVersion.SDK_VERSION_CODE + ")";
	}

	/**
	 * 是否统计: false when the SDK was called from inside itself (see UserSession.setStatEnabled)
	 */
	public static boolean isStatEnabled(Context context) {
		return UserSession.isStatEnabled();
	}

	/** The same check as isStatEnabled, as the mobile-password statistics ask it. */
	public static boolean isMobileMode(Context context) {
		return isStatEnabled(context);
	}

	/** The same check as isStatEnabled, as the mobile-password statistics ask it. */
	public static boolean isTablet(Context context) {
		return isStatEnabled(context);
	}

	/**
	 * 不需要登录即可调用的功能: the login functions themselves, quitting and the WeChat share
	 * callback.
	 */
	public static boolean isLoginFree(int functionCode) {
		// Any code whose bits above the lowest eight equal FUNC_CODE_MASK_LOGIN counts as a login
		// function, whatever its low byte.
		if ((functionCode & 0xFFFFFF00) == ProtocolConfigs.FUNC_CODE_MASK_LOGIN) {
			return true;
		}
		return functionCode == ProtocolConfigs.FUNC_CODE_QUIT
				|| functionCode == ProtocolConfigs.FUNC_CODE_HANDEL_WEIXIN_CALLBACK;
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppForeground(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes == null) {
				return false;
			}
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& info.pkgList != null) {
					for (String pkg : info.pkgList) {
						if (packageName.equals(pkg)) {
							return true;
						}
					}
				}
			}
		} catch (Throwable e) {
			CommonLogger.error(TAG, "isAppForeground", e);
		}
		return false;
	}

	/**
	 * @return MD5 (upper-case hex) of the app's first signing certificate, "" if unknown
	 */
	public static String getSignature(Context context) {
		// A null context gives "" rather than throwing.
		return getPackageSignature(context, context == null ? null : context.getPackageName());
	}

	/**
	 * 校验应用签名
	 * 
	 * @param md5
	 *            MD5 (hex, either case) the package's signing certificate must have
	 */
	public static boolean checkSignature(Context context, String packageName, String md5) {
		if (TextUtils.isEmpty(md5)) {
			return false;
		}
		String sig = getPackageSignature(context, packageName);
		// An empty expected value never matches, and neither does a package whose signature can't
		// be read.
		return !TextUtils.isEmpty(sig) && sig.equalsIgnoreCase(md5);
	}

	private static String getPackageSignature(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures != null && signatures.length > 0) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// Only the first certificate counts; the digest is of its encoded bytes,
				// upper-cased with Locale.US so the result doesn't follow the device language.
				return toHex(md.digest(signatures[0].toByteArray())).toUpperCase(Locale.US);
			}
		} catch (Throwable e) {
			CommonLogger.error(TAG, "getSignature ", packageName, e);
		}
		return "";
	}

	/********************************* 设备信息 *********************************/

	private static TelephonyManager getTelephony(Context context) {
		if (context == null) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备标识: IMEI, or the Android id where the IMEI can't be read; "" if neither can.
	 */
	public static String getDeviceId(Context context) {
		// The IMEI is tried first; when it is empty, or reading it throws as it does without the
		// phone-state permission, the Android id is used.
		String id = null;
		try {
			TelephonyManager tm = getTelephony(context);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Throwable e) {
			CommonLogger.debug(TAG, "getDeviceId ", e.toString());
		}
		if (TextUtils.isEmpty(id) && context != null) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
				CommonLogger.debug(TAG, "getAndroidId ", e.toString());
			}
		}
		return id == null ? "" : id;
	}

	public static String getImei(Context context) {
		return getDeviceId(context);
	}

	public static String getDid(Context context) {
		return getDeviceId(context);
	}

	public static String getMachineId(Context context) {
		return getDeviceId(context);
	}

	/**
	 * @return the SIM's subscriber id, "" if it can't be read
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = getTelephony(context);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Throwable e) {
			CommonLogger.debug(TAG, "getImsi ", e.toString());
		}
		return "";
	}

	/**
	 * @return the SIM's phone number, "" if it can't be read
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = getTelephony(context);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Throwable e) {
			CommonLogger.debug(TAG, "getPhoneNumber ", e.toString());
		}
		return "";
	}

	public static String getMobileNum(Context context) {
		return getPhoneNumber(context);
	}

	/**
	 * @return the Wi-Fi MAC address, "" if it can't be read
	 */
	public static String getMacAddress(Context context) {
		if (context == null) {
			return "";
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Throwable e) {
			CommonLogger.debug(TAG, "getMacAddress ", e.toString());
		}
		return "";
	}

	public static String getMac(Context context) {
		return getMacAddress(context);
	}

	/********************************* 网络 *********************************/

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Throwable e) {
			CommonLogger.debug(TAG, "getActiveNetwork ", e.toString());
		}
		return null;
	}

	/**
	 * @return the type of the active network (ConnectivityManager.TYPE_WIFI is 1), -1 if none
	 */
	public static int getNetworkType(Context context) {
		// -1 also when the context is null.
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	/**
	 * 配置能否刷新：需要网络
	 */
	public static boolean canRefresh(Context context) {
		return ConnectionTools.isNetworkAvailable(context);
	}

	/**
	 * 当前是否为WAP接入点(cmwap, uniwap, 3gwap, ctwap...)
	 */
	public static boolean isWapApn(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only mobile networks can be WAP; the APN name is matched on "wap" without regard to
		// case.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String apn = info.getExtraInfo();
		return apn != null && apn.toLowerCase(Locale.US).contains("wap");
	}

	public static boolean isWapNetwork(Context context) {
		return isWapApn(context);
	}

	/**
	 * DNS解析
	 * 
	 * @return the host's address, null if it can't be resolved
	 */
	public static String resolveDns(String host) {
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Throwable e) {
			CommonLogger.debug(TAG, "resolveDns ", host, " ", e.toString());
		}
		return null;
	}

	/**
	 * 提示服务器返回的错误
	 * 
	 * @param longDuration
	 *            shown for long
	 */
	public static void showErrorMessage(Context context, int errorCode, String errorMsg, boolean longDuration) {
		// An error code of 0 shows nothing, even with a message.
		if (context == null || errorCode == 0 || TextUtils.isEmpty(errorMsg)) {
			return;
		}
		CommonLogger.debug(TAG, "error ", errorCode, ": ", errorMsg);
		ToastUtil.show(context, errorMsg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT,
				Gravity.BOTTOM);
	}

	public static void handleError(Context context, int errorCode, String errorMsg, boolean longDuration) {
		showErrorMessage(context, errorCode, errorMsg, longDuration);
	}

	/********************************* 签名与密钥 *********************************/

	/**
	 * 签名: MD5 (lower-case hex) of the parameters sorted by name as "k1=v1&k2=v2", followed by the
	 * key. Parameters with an empty name or value are left out.
	 */
	public static String sign(Map params, String key) {
		// Example: {b=2, a=1, c=""} with key "k" signs "a=1&b=2k"; the key follows the last value
		// with no separator, and a null key signs the query alone.
		String query = joinSorted(params, false);
		return PasswordEncoder.md5(query + (key == null ? "" : key));
	}

	/**
	 * @return the parameters sorted by name as "k1=v1&k2=v2", followed by "&sign=" and their sign
	 */
	public static String buildSignedParams(Map params, String key) {
		String query = joinSorted(params, false);
		String sign = PasswordEncoder.md5(query + (key == null ? "" : key));
		// With no usable parameters the result is just "sign=" and the MD5 of the key.
		return query.length() == 0 ? "sign=" + sign : query + "&sign=" + sign;
	}

	/**
	 * The same as buildSignedParams with the values URL-encoded, to put after the "?" of a URL.
	 */
	public static String buildSignedQuery(Map params, String key) {
		// The sign covers the raw values while the query carries them URL-encoded, so it matches
		// the decoded values, not the text after the "?".
		String sign = PasswordEncoder.md5(joinSorted(params, false) + (key == null ? "" : key));
		String query = joinSorted(params, true);
		return query.length() == 0 ? "sign=" + sign : query + "&sign=" + sign;
	}

	private static String joinSorted(Map params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		// TreeMap sorts names by String.compareTo, so upper-case names come first: "B" before "a".
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			// Null names or values are dropped here and empty ones below; others go through
			// String.valueOf, so two keys with the same text collapse to the last one iterated.
			if (e.getKey() == null || e.getValue() == null) {
				continue;
			}
			String k = String.valueOf(e.getKey());
			String v = String.valueOf(e.getValue());
			if (k.length() > 0 && v.length() > 0) {
				sorted.put(k, v);
			}
		}
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only the values are encoded; names go in as they are.
			sb.append(e.getKey()).append('=').append(encode ? EncryptUtil.urlEncode(e.getValue()) : e.getValue());
		}
		return sb.toString();
	}

	/**
	 * 生成随机密钥: 8 letters and digits, a DES key for EncryptUtil
	 */
	public static String generateRandomKey() {
		StringBuilder sb = new StringBuilder();
		// Eight characters from the 62 letters and digits, drawn with SecureRandom; as ASCII they
		// make the 8 bytes a DES key takes.
		for (int i = 0; i < 8; i++) {
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	public static String generateAesKey() {
		return generateRandomKey();
	}

	public static String generateKey() {
		return generateRandomKey();
	}

	public static String getRandomKey() {
		return generateRandomKey();
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask keeps a negative byte from widening: -1 gives "ff", not "ffffffff".
			sb.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return sb.toString();
	}

	/********************************* 参数 *********************************/

	/**
	 * @return the argument at index if it is a String, else null
	 */
	public static String getArg(int index, Object... args) {
		// The cast holds because getArrayElement returns only a String or null for String.class.
		Object arg = getArrayElement(index, args, String.class);
		return (String) arg;
	}

	/**
	 * @return the argument at index if it is of the type, else null
	 */
	public static Object getArg(int index, Object[] args, Class type) {
		return getArrayElement(index, args, type);
	}

	public static String getStringArg(int index, Object... args) {
		return getArg(index, args);
	}

	public static String getArrayItem(int index, Object... args) {
		return getArg(index, args);
	}

	public static String getParam(int index, Object... args) {
		return getArg(index, args);
	}

	public static Object getArgument(int index, Object[] args, Class type) {
		return getArrayElement(index, args, type);
	}

	public static Object getArrayElement(int index, Object[] args, Class type) {
		if (args == null || index < 0 || index >= args.length) {
			return null;
		}
		Object arg = args[index];
		// A null type accepts any non-null element.
		if (arg == null || (type != null && !type.isInstance(arg))) {
			return null;
		}
		return arg;
	}

	/********************************* 金额与数字 *********************************/

	/**
	 * @return the number the text holds, rounded to a whole one; 0 if it holds none
	 */
	public static long toLong(String text) {
		if (text == null) {
			return 0L;
		}
		text = text.trim();
		if (text.length() == 0) {
			return 0L;
		}
		try {
			// Long is tried first so whole numbers beyond double's 53-bit precision stay exact.
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			try {
				// Decimals round half up: "12.5" gives 13, "-12.5" gives -12, "1e3" gives 1000;
				// "NaN" gives 0, and values past the long range clamp to its ends.
				return Math.round(Double.parseDouble(text));
			} catch (NumberFormatException e2) {
				CommonLogger.debug(TAG, "not a number: ", text);
			}
		}
		return 0L;
	}

	public static long parseLong(String text) {
		return toLong(text);
	}

	/**
	 * 金额解析
	 */
	public static long parseAmount(String amount) {
		return toLong(amount);
	}

	/**
	 * @return the whole number the text holds, as text ("12.0" gives "12"); "0" if it holds none
	 */
	public static String toNumberString(String text) {
		// "abc" or null gives "0", and " 7 " gives "7".
		return String.valueOf(toLong(text));
	}

	public static String toIntString(String text) {
		return toNumberString(text);
	}

	/********************************* 支付记录时间 *********************************/

	private static final String PREF_PAY_RECORD = "sdk_pay_record";

	/**
	 * Reads the newest pay record time saved for the current user into bigTime.
	 */
	public static long getBigTime(Context context) {
		if (context == null) {
			return bigTime;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_PAY_RECORD, Context.MODE_PRIVATE);
		// Overwrites bigTime with the saved value, 0 if none; a null context leaves bigTime as it
		// is.
		bigTime = sp.getLong(bigTimeKey(), 0L);
		return bigTime;
	}

	/**
	 * Saves bigTime as the newest pay record time of the current user.
	 */
	public static void saveBigTime(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_PAY_RECORD, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		sp.edit().putLong(bigTimeKey(), bigTime).commit();
	}

	private static String bigTimeKey() {
		String qid = UserSession.getQid();
		// Keyed per user; without a qid every call shares the key "big_time_".
		return "big_time_" + (qid == null ? "" : qid);
	}
}
