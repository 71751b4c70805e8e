package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 网络连接工具
 */
public class ConnectionTools {

	private static final String TAG = "ConnectionTools";

	private static ConnectivityManager getConnectivity(Context context) {
		if (context == null) {
			return null;
		}
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 网络是否可用: a network is connected or connecting
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Any failure, such as lacking the network-state permission, reads as no network.
		try {
			ConnectivityManager cm = getConnectivity(context);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting();
		} catch (Throwable e) {
			CommonLogger.error(TAG, "isNetworkAvailable", e);
		}
		return false;
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = getConnectivity(context);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Throwable e) {
			CommonLogger.error(TAG, "isNetworkConnected", e);
		}
		return false;
	}

	private static WifiManager getWifi(Context context) {
		if (context == null) {
			return null;
		}
		// The application context keeps the manager from holding on to a short-lived context such
		// as an activity.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WIFI是否打开
	 */
	public static boolean isWifiEnabled2(Context context) {
		try {
			WifiManager wm = getWifi(context);
			return wm != null && wm.isWifiEnabled();
		} catch (Throwable e) {
			CommonLogger.error(TAG, "isWifiEnabled", e);
		}
		return false;
	}

	/**
	 * 打开或关闭WIFI
	 */
	public static boolean toggleWifi(Context context, boolean enabled) {
		try {
			WifiManager wm = getWifi(context);
			// False both when the system refuses and when there is no manager or the call throws.
			return wm != null && wm.setWifiEnabled(enabled);
		} catch (Throwable e) {
			CommonLogger.error(TAG, "toggleWifi", e);
		}
		return false;
	}

	/**
	 * 移动数据是否打开 (read through the system's hidden getMobileDataEnabled)
	 */
	public static boolean isGprsEnabled(Context context) {
		try {
			ConnectivityManager cm = getConnectivity(context);
			if (cm == null) {
				return false;
			}
			// The hidden method may be absent on a device; a failed lookup or call lands in the
			// catch and gives false, the same as data being off.
			Method m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			return (Boolean) m.invoke(cm);
		} catch (Throwable e) {
			CommonLogger.error(TAG, "isGprsEnabled", e);
		}
		return false;
	}

	/**
	 * 打开或关闭移动数据 (through the system's hidden setMobileDataEnabled)
	 * 
	 * @return whether the system took the request
	 */
	public static boolean setGprsEnabled(Context context, boolean enabled) {
		try {
			ConnectivityManager cm = getConnectivity(context);
			if (cm == null) {
				return false;
			}
			Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			m.setAccessible(true);
			m.invoke(cm, enabled);
			// True only means the call didn't throw, not that mobile data is now on.
			return true;
		} catch (Throwable e) {
			CommonLogger.error(TAG, "setGprsEnabled", e);
		}
		return false;
	}

	/**
	 * 是否为飞行模式
	 */
	public static boolean isAirplaneModeOn(Context context) {
		if (context == null) {
			return false;
		}
		try {
			// Default 0 treats an unset setting as airplane mode off.
			return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} catch (Throwable e) {
			CommonLogger.error(TAG, "isAirplaneModeOn", e);
		}
		return false;
	}
}
