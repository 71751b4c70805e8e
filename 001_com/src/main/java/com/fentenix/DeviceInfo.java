/*
 * Singleton that keeps the application context and lazily caches device details (device id, Wi-Fi
 * IPv4 address, model, OS release), reading each from the platform on first use. The channel,
 * extra and flag fields are public and set by callers. The account id, app key and mobile IP come
 * from PayCore. Call setContext before the context-dependent getters; until then they return null,
 * "" or "N/A".
 */
package com.fentenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fentenix.utils.Logger;
import com.fentenix.utils.PayCore;
import com.fentenix.utils.Session;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
	public final static String TAG = DeviceInfo.class.getSimpleName();
	private static DeviceInfo instance = null;

	public static DeviceInfo getInstance() {
		if (instance == null) {
			// The second null check inside the lock means concurrent first callers construct only
			// one instance.
			synchronized (DeviceInfo.class) {
				if (instance == null)
					instance = new DeviceInfo();
			}
		}
		return instance;
	}

	public int flag = 0;
	public String channel = "";//  渠道号
	public String extra = "";
	private String cachedKey = null;
	private Context context = null;
	private String deviceId;
	private String wlanIp;
	private String model;
	private String osVersion;

	public final Context getContext() {
		return context;
	}

	public final void setContext(Context context) {
		// Storing the application context keeps this long-lived singleton from holding the
		// component that was passed in.
		this.context = context.getApplicationContext();
	}

	public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return context != null ? context.registerReceiver(receiver, filter) : null;
	}

	public final Object getSystemService(String name) {
		return context != null ? context.getSystemService(name) : null;
	}

	public final String getDeviceId() {
		if (deviceId != null) {
			return deviceId;
		}
		// With no context, tm is null and the call below throws; the catch turns that, or a
		// permission failure, into "N/A".
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			// "N/A" is cached, so later calls do not retry. A null from the platform is not cached
			// and is retried.
			deviceId = "N/A";
			Logger.info("get device id fail" + e.toString());
		}
		return deviceId;
	}

	private String getWlanIp() {
		if (wlanIp != null) {
			return wlanIp;
		}
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				// Only the interface whose display name is exactly "wlan0" counts, and its first
				// IPv4 address wins.
				if (intf.getDisplayName().equals("wlan0")) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (addr instanceof Inet4Address) {
							wlanIp = addr.getHostAddress();
							return wlanIp;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, "getHardwareAddress fail", ex);
		}

		// Null is not cached, so the next call scans the interfaces again.
		return null;
	}

	public final String getIpAddress() {
		// With no network this returns "". On Wi-Fi it may return null when wlan0 has no IPv4
		// address.
		if (PayCore.instance.isNetworkAvailable()) {
			if (!PayCore.instance.isMobileNetwork()) {
				return getWlanIp();
			} else {
				return PayCore.instance.mobileNetwork.getIpAddress();
			}
		} else {
			return "";
		}
	}

	public static String getAccountId() {
		Session sess = PayCore.instance.getSession();
		if (sess != null) {
			return sess.getAccount().getId();
		} else {
			return "";
		}
	}

	public static String getAppKey() {
		return PayCore.instance.getAppKey();
	}

	public final String getModel() {
		if (model != null) {
			return model;
		}
		return model = Build.MODEL;
	}

	public final String getOsVersion() {
		if (osVersion != null) {
			return osVersion;
		}
		return osVersion = android.os.Build.VERSION.RELEASE;
	}

	public final String getAndroidId() {
		if (context != null) {
			// Both a null context and a missing setting give "".
			String android_id = Settings.System.getString(context.getContentResolver(), "android_id");
			return android_id == null ? "" : android_id;
		}
		return "";
	}

	public final void setChannel(String channel) {
		this.channel = channel;
	}

}
