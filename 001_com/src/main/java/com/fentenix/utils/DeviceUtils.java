package com.fentenix.utils;

import android.text.TextUtils;

import com.fentenix.DeviceInfo;

public final class DeviceUtils {
	private DeviceUtils() {
	}

	/**
	 * 终端号：设备号，取不到时用 Android ID
	 */
	public static String getTerminalId() {
		DeviceInfo info = DeviceInfo.getInstance();
		String id = info.getContext() != null ? info.getDeviceId() : null;
		if (TextUtils.isEmpty(id) || "N/A".equals(id)) {
			id = info.getAndroidId();
		}
		return id == null ? "" : id;
	}
}
