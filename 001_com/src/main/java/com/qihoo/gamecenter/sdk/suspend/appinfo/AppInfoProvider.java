package com.qihoo.gamecenter.sdk.suspend.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

/**
 * Reads a game's SDK identity from the meta-data of its manifest (QHOPENSDK_APPKEY and
 * QHOPENSDK_APPID).
 */
public class AppInfoProvider {

	/**
	 * Returns null when the package is not installed or declares no app key.
	 */
	public static AppInfo getAppInfo(Context context, String packageName) {
		// Null context or empty package name gives null without touching the package manager.
		if (null == context || TextUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (null == meta) {
				return null;
			}
			Object key = meta.get("QHOPENSDK_APPKEY");
			if (null == key || TextUtils.isEmpty(key.toString())) {
				return null;
			}
			// The id is declared as a number, so it is read as an object and turned to text.
			Object id = meta.get("QHOPENSDK_APPID");
			// A missing id does not reject the game; only a missing or empty key does.
			return new AppInfo(key.toString(), null == id ? "" : id.toString());
		} catch (Exception e) {
			SuspendLogger.log("AppInfoProvider", "getAppInfo failed: " + e);
		}
		return null;
	}
}
