package com.fentenix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 收银台的运行状态：网络、代理、会话与应用标识
 */
public final class PayCore {
	public static final PayCore instance = new PayCore();

	// 系统代理
	public static final ProxyState proxyState = new ProxyState();

	// 移动网络
	public final MobileNetwork mobileNetwork = new MobileNetwork();

	private Session session;
	private String appKey;

	private PayCore() {
	}

	private static Context context() {
		return DeviceInfo.getInstance().getContext();
	}

	public boolean isNetworkAvailable() {
		return NetUtils.isNetworkAvailable(context());
	}

	public boolean isMobileNetwork() {
		return NetUtils.isMobileNetwork(context());
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public static final class ProxyState {
		// 系统设置了可用的 HTTP 代理
		public boolean isUsable() {
			return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
		}
	}

	public static final class MobileNetwork {
		// 移动网络接口（非 wlan、非回环）的 IPv4 地址，取不到为空串
		public String getIpAddress() {
			try {
				for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (intf.isLoopback() || !intf.isUp() || intf.getName().startsWith("wlan")) {
						continue;
					}
					for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
						if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
							return addr.getHostAddress();
						}
					}
				}
			} catch (SocketException e) {
				Logger.error("get mobile ip fail " + e);
			}
			return "";
		}
	}
}
