package com.zalrelor.uac.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

/**
 * Tells whether the current connection is a mobile APN that goes through a proxy, such as the
 * carriers' WAP APNs, and which proxy that is.
 */
public class APNManager {
	private static final String TAG = "APNManager";

	private static APNManager instance = null;

	private final Context context;

	private APNManager(Context context) {
		this.context = context;
	}

	public static synchronized APNManager getAPNManager(Context context) {
		Context appContext = (null == context) ? null : context.getApplicationContext();
		// A null context keeps the existing instance; only a different non-null application
		// context replaces it.
		if (null == instance || (null != appContext && instance.context != appContext)) {
			instance = new APNManager(appContext);
		}
		return instance;
	}

	/**
	 * The proxy of the active mobile APN; null on Wi-Fi, without a connection, or when the APN
	 * has no proxy.
	 */
	public APNEntry getAPN() {
		if (null == context) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = (null == cm) ? null : cm.getActiveNetworkInfo();
			// Only a mobile connection can have an APN proxy; Wi-Fi or no connection gives null.
			if (null == info || ConnectivityManager.TYPE_MOBILE != info.getType()) {
				return null;
			}
			// The proxy comes from the process's http.proxyHost property, not from the APN record.
			String proxy = System.getProperty("http.proxyHost");
			if (TextUtils.empty(proxy)) {
				return null;
			}
			// Port 80 is used when no port is set or it does not parse: " 8080 " gives 8080 after
			// trimming, while "80x" gives 80.
			int port = 80;
			String portText = System.getProperty("http.proxyPort");
			if (!TextUtils.empty(portText)) {
				try {
					port = Integer.parseInt(portText.trim());
				} catch (NumberFormatException e) {
					LOG.w(TAG, "[port:" + portText + "] bad proxy port, using 80");
				}
			}
			// The APN name is lowercased, and an empty one becomes "mobile".
			String apn = info.getExtraInfo();
			return new APNEntry(TextUtils.empty(apn) ? "mobile" : apn.toLowerCase(), proxy, port);
		} catch (Throwable t) {
			LOG.w(TAG, "get apn failed(Throwable): " + t);
			return null;
		}
	}

	public static class APNEntry {
		private final String apn;
		private final String proxy;
		private final int port;

		public APNEntry(String apn, String proxy, int port) {
			this.apn = apn;
			this.proxy = proxy;
			this.port = port;
		}

		public String getApn() {
			return apn;
		}

		public String getProxy() {
			return proxy;
		}

		public int getPort() {
			return port;
		}
	}
}
