/*
 * Stand-in for the partner-alliance SDK's loader. No partner SDK runs here: starting the alliance
 * finds only the calling app, which it reports to the callback.
 */
package com.qihoo.alliance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class d {

	public static void a(Context context, c callback) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			AppInfo self = new AppInfo();
			self.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			self.versionName = pi.versionName;
			self.versionCode = pi.versionCode;
			self.timeStamp = System.currentTimeMillis();
			apps.add(self);
		} catch (Exception ex) {
			if (b.a) {
				Log.d("alliance", "no package info", ex);
			}
		}
		e result = new e();
		result.a = apps;
		if (callback != null) {
			callback.a(result);
		}
	}
}
