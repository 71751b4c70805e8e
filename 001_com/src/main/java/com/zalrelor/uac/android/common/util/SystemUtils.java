package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device facts that the account service receives with each request.
 */
public class SystemUtils {
	private static final String TAG = "SystemUtils";

	/**
	 * The client type sent as "clientype": this SDK always runs on an Android phone.
	 */
	public static String getDeviceType() {
		return "android";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The telephony device id when readable, else the Android id; empty when neither is.
	 */
	public static String getDeviceId(Context context) {
		// With no context there is nothing to query, so the result is an empty id.
		if (null == context) {
			return "";
		}
		String id = null;
		// Reading the telephony id can be refused, for example without the phone-state permission.
		// The failure is logged and the Android id is tried next.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				id = tm.getDeviceId();
			}
		} catch (Throwable t) {
			LOG.w(TAG, "get device id failed(Throwable): " + t);
		}
		if (TextUtils.empty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable t) {
				LOG.w(TAG, "get android id failed(Throwable): " + t);
			}
		}
		// Never null. The value is an empty string when neither id could be read.
		return null == id ? "" : id;
	}

	/**
	 * "wifi", "mobile" (with the subtype name when known, e.g. "mobile_LTE") or "none".
	 */
	public static String getNetworkType(Context context) {
		if (null == context) {
			return "none";
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
			// A network that exists but is not connected counts as "none".
			if (null == info || !info.isConnected()) {
				return "none";
			}
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				return "wifi";
			}
			String sub = info.getSubtypeName();
			return TextUtils.empty(sub) ? "mobile" : "mobile_" + sub;
		} catch (Throwable t) {
			LOG.w(TAG, "get network type failed(Throwable): " + t);
			return "none";
		}
	}

	/**
	 * The external cache folder of the application when mounted, else its internal cache folder.
	 */
	public static String getExtCacheDirectory() {
		Context context = ContextUtils.getContext();
		if (null == context) {
			// Without a context, the JVM temporary folder is returned.
			return System.getProperty("java.io.tmpdir");
		}
		File dir = null;
		try {
			dir = context.getExternalCacheDir();
		} catch (Throwable t) {
			LOG.w(TAG, "get external cache dir failed(Throwable): " + t);
		}
		if (null == dir) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The default SIM's ICCID and IMSI; null when the SIM can't be read.
	 */
	public static SimInfo getDefaultSimInfo(Context context) {
		if (null == context) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A SIM that is absent, locked or not yet ready gives null instead of blank values.
			if (null == tm || TelephonyManager.SIM_STATE_READY != tm.getSimState()) {
				return null;
			}
			return new SimInfo(tm.getSimSerialNumber(), tm.getSubscriberId());
		} catch (Throwable t) {
			LOG.w(TAG, "get sim info failed(Throwable): " + t);
			return null;
		}
	}

	public static class SimInfo {
		private final String ccid;
		private final String imsi;

		public SimInfo(String ccid, String imsi) {
			// Null values from the telephony service are kept as empty strings, so the getters
			// never return null.
			this.ccid = null == ccid ? "" : ccid;
			this.imsi = null == imsi ? "" : imsi;
		}

		public String getCCID() {
			return ccid;
		}

		public String getIMSI() {
			return imsi;
		}
	}
}
