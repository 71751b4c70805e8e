/*
 * Starts three background integrations one after another: an alliance SDK through its library
 * entry point, then two outside services through explicit service intents. Each starter catches
 * any Throwable and logs it, so startAllSdks still tries the later starters when an earlier one
 * fails. Each starter also logs a start marker before its attempt and a finish marker after it.
 */
package com.qihoo.gamecenter.sdk.support.alliance;

import android.content.Context;
import android.content.Intent;

import com.qihoo.alliance.AppInfo;
import com.qihoo.alliance.d;
import com.qihoo.alliance.e;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.List;

public class AllianceHelper {

	/**
	 * Runs the starters in a fixed order. None of them returns a status, so callers cannot tell
	 * whether any start worked.
	 */
	public static void startAllSdks(Context context) {
		startAllianceSdk(context);
		startAppStoreService(context);
		startSafeService(context);
	}

	public static void startAllianceSdk(Context context) {
		SupportLogger.info("AllianceHelper", "startAllianceSDK");
		try {
			com.qihoo.alliance.b.a = TraceLogger.isDebugEnabled();
			d.a(context.getApplicationContext(), new com.qihoo.alliance.c() {
				@Override
				public void a(e e) {
					SupportLogger.info("AllianceHelper", "startAllianceSDK onStartSuccess: ", e);
					// Both the result and its list are null-checked before each element is cast to
					// AppInfo and its fields are logged.
					if (e != null && e.a != null) {
						for (AppInfo appInfo : (List<AppInfo>) e.a) {
							SupportLogger.info("AllianceHelper", "allicance appInfo: ",
									appInfo.appName, "", appInfo.versionName, "",
									appInfo.versionCode, "", appInfo.qSDKVersion, "",
									appInfo.timeStamp);
						}
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLogger.error("AllianceHelper", "startAllianceSDK error: ", e);
		}
		SupportLogger.info("AllianceHelper", "startAllianceSDK finish");
	}

	public static void startAppStoreService(Context context) {
		SupportLogger.info("AllianceHelper", "startAppStoreService");
		try {
			Intent intent = new Intent();
			// The component is set only by class name on an explicit intent, and the startType
			// extra goes along with it unchanged.
			intent.setClassName("", "com.qihoo.express.mini.service.DaemonCoreService");
			intent.putExtra("startType", 2000);
			// startService can throw, for example when no such service can be started. The catch
			// below turns that into a log line.
			context.startService(intent);
		} catch (Throwable e) {
			SupportLogger.error("AllianceHelper", "startAppStoreService error: ", e);
		}
		SupportLogger.info("AllianceHelper", "startAppStoreService finish");
	}

	public static void startSafeService(Context context) {
		SupportLogger.info("AllianceHelper", "start360SafeService");
		try {
			Intent intent = new Intent();
			intent.putExtra("p_from", 6);
			intent.setClassName("", "com.qihoo360.mobilesafe.service.helper.GuardHelperService");
			context.startService(intent);
		} catch (Throwable e) {
			SupportLogger.error("AllianceHelper", "start360SafeService error: ", e);
		}
		SupportLogger.info("AllianceHelper", "start360SafeService finish");
	}
}
