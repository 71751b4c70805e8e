package com.qihoo360.mobilesafe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Versions of the packed libraries: the "gzip version" of an archive is the version last
 * unpacked from it (0 when never), kept in preferences; the "bundle version" of an archive
 * shipped in the assets is the version code of the application that carries it.
 */
public class SharedPref {
	private static final String PREFS = "mobilesafe_zip_versions";

	public static long getGzipVersion(Context context, String archive) {
		// 0 means the archive was never unpacked, or its version was reset.
		return prefs(context).getLong("gzip_" + archive, 0L);
	}

	public static void setGzipVersion(Context context, String archive, long version) {
		// apply writes to disk asynchronously; the value reads back at once in this process.
		prefs(context).edit().putLong("gzip_" + archive, version).apply();
	}

	public static long getBundleVersion(Context context, String archive) {
		// The archive is ignored: every archive gets the application's versionCode, and 0 when the
		// package cannot be read.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0L;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
