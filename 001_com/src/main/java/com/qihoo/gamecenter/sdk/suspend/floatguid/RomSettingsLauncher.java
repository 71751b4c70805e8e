package com.qihoo.gamecenter.sdk.suspend.floatguid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

/**
 * Opens the system page where the user allows a package to show floating windows.
 */
public class RomSettingsLauncher {

	/**
	 * rom is the MIUI version name ("V5", "V6", ...) on Xiaomi devices and empty elsewhere. MIUI
	 * has its own permission editor; other systems get the overlay permission page where it
	 * exists, else the app's details page.
	 */
	public static void openSettings(Activity activity, String packageName, String rom) {
		if (null == activity || TextUtils.isEmpty(packageName)) {
			return;
		}
		// If the MIUI editor cannot be started, the generic pages below are tried instead.
		if (!TextUtils.isEmpty(rom) && start(activity, buildMiuiIntent(packageName, rom))) {
			return;
		}
		// ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23.
		if (Build.VERSION.SDK_INT >= 23) {
			Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + packageName));
			if (start(activity, overlay)) {
				return;
			}
		}
		Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName));
		// Last fallback; a failure here is only logged.
		start(activity, details);
	}

	private static Intent buildMiuiIntent(String packageName, String rom) {
		// Any rom other than "V5" (case ignored) takes the later editor class.
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		// MIUI V5 keeps the editor in AppPermissionsEditorActivity, later versions in
		// PermissionsEditorActivity.
		if ("V5".equalsIgnoreCase(rom)) {
			intent.setClassName("com.miui.securitycenter",
					"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		} else {
			intent.setClassName("com.miui.securitycenter",
					"com.miui.permcenter.permissions.PermissionsEditorActivity");
		}
		intent.putExtra("extra_pkgname", packageName);
		return intent;
	}

	private static boolean start(Activity activity, Intent intent) {
		// A start failure, such as no activity for the intent, is logged and returns false so the
		// caller tries the next page.
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			SuspendLogger.log("RomSettingsLauncher", "start failed: " + e);
			return false;
		}
	}
}
