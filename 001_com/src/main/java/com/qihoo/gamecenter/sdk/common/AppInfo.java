/*
 * Reads this app's manifest meta-data (an int app id and two string keys) and works out a channel
 * string for the app. The channel is resolved once per process and kept in sAppChannel. The first
 * call looks in SharedPreferences, then reads the channel from the installed APK file through
 * ChannelReader, and saves an APK result to preferences so later starts skip the APK read. The
 * lock object serializes that first resolution, and an empty or "qch_default"-prefixed result
 * becomes "default".
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.channel.ChannelReader;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

/**
 * APP信息类，主要用于应用配置信息的读取
 * 
 */
public class AppInfo {
    /**
     * Lock guarding the first computation of sAppChannel in initAppChannel.
     */
    private static Object AppInfo = new Object();
    /**
     * Null until initAppChannel finishes; after that it is never empty, because an empty load is
     * replaced by "default".
     */
    private static String	sAppChannel = null;
    public static int getAppId(Context ctx) {
        // Yields 0 when ctx is null, the meta-data is missing, or the key is absent, since
        // Bundle.getInt defaults to 0.
        return getIntMetaData(ctx, "QHOPENSDK_APPID");
    }

    public static String getAppKey(Context ctx) {
        // Yields "" rather than null when the key or meta-data is absent.
        return getStringMetaData(ctx, "QHOPENSDK_APPKEY");
    }

    public static String getPrivateKey(Context ctx) {
        return getStringMetaData(ctx, "QHOPENSDK_PRIVATEKEY");
    }
    public static String getChannel(Context context){
    	// Fast path without the lock; once set, the value is returned for the rest of the process.
    	if(sAppChannel != null){
    		CommonLogger.debug("AppInfo", "getChannel sAppChannel=", sAppChannel);
    		return sAppChannel;
    	}
    	
    	return initAppChannel(context);
    }

    public static String getChannelFromApk(Context context) {
	    // 从apk包中获取
	    ApplicationInfo appinfo = context.getApplicationInfo();
	    String sourceDir = appinfo.sourceDir;
	    if (!TextUtils.isEmpty(sourceDir)) {
	    	String ret = ChannelReader.readChannel(sourceDir);
	    	if (!TextUtils.isEmpty(ret)) {
	    		// An "err" prefix is rewritten, so "err12" becomes "default12", while a bare "err"
	    		// is returned unchanged.
	    		if (ret.startsWith("err") && ret.length() > "err".length()) {
					ret = "default" + ret.substring("err".length());
	    		}
	    		return ret;
	    	}
	    }
	    // Null when sourceDir is empty or the reader returns an empty string.
	    return null;
    }
    private static String initAppChannel(Context context){
    	
    	synchronized (AppInfo) {
    		// Checked again inside the lock, so a thread that waited here reuses the value another
    		// thread already stored.
    		if(!TextUtils.isEmpty(sAppChannel)){
        		CommonLogger.debug("AppInfo", "getAppChannel sAppChannel=", sAppChannel);
        		return sAppChannel;
    		}
			String loadChannel = loadChannel(context);
        	// For example, "qch_default_x" and null both become "default". This runs on every
        	// process start, because preferences hold the raw value.
        	if(TextUtils.isEmpty(loadChannel) || loadChannel.startsWith("qch_default")){
        		loadChannel = "default";
        	}
        	sAppChannel = loadChannel;
		}
    	CommonLogger.debug("AppInfo", "getAppChannel=", sAppChannel);
        return sAppChannel;
    }
    
    private static String loadChannel(Context context){
    	// A saved channel wins; the APK is read only when nothing is saved. An empty APK result is
    	// neither saved nor cached.
    	String loadApkChannel = readSavedChannel(context);
    	CommonLogger.debug("AppInfo", "loadApkChannel=", loadApkChannel);
    	if(TextUtils.isEmpty(loadApkChannel)){
    		String channelFromApk = getChannelFromApk(context);
    		if(!TextUtils.isEmpty(channelFromApk)){
    			loadApkChannel = channelFromApk;
    			saveChannel(context , channelFromApk);
    			CommonLogger.debug("AppInfo", "saveApkChannel=", loadApkChannel);
    		}
    	}
    	CommonLogger.debug("AppInfo", "readApkChannel=", loadApkChannel);
    	return loadApkChannel;
    }
    private static String readSavedChannel(Context context){
    	// Mode 0 is Context.MODE_PRIVATE. The file and key match readSavedChannel.
    	SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_apk_info", 0);
    	return sharedPreferences.getString("sdk_apk_channel", null);
    }
    
    private static boolean saveChannel(Context context,String channel){
    	SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_apk_info", 0);
    	SharedPreferences.Editor edit = sharedPreferences.edit();
    	// commit writes synchronously; loadChannel ignores the returned success flag.
    	return edit.putString("sdk_apk_channel", channel).commit();
    }
    
    private static int getIntMetaData(Context ctx, String key) {
        Bundle bundle = getMetaData(ctx);
        if (bundle != null) {
            // getInt also returns 0 when the key is present but not stored as an int.
            return bundle.getInt(key);
        }
        return 0;
    }

    private static String getStringMetaData(Context ctx, String key) {
        Bundle bundle = getMetaData(ctx);
        String value = null;
        if (bundle != null) {
            value = bundle.getString(key);
        }
        // Callers always get a non-null string.
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    private static Bundle getMetaData(Context ctx) {
        if (ctx == null) {
            return null;
        }
        // Any Throwable, including an unknown package name, is logged and turned into null.
        try {
            PackageManager pm = ctx.getPackageManager();
            String pkgName = ctx.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (ai == null) {
                return null;
            }
            return ai.metaData;
        } catch (Throwable e) {
            CommonLogger.error("AppInfo", e.toString());
        }
        return null;
    }
    
    public static String getEmptyString() {
		return "".toLowerCase();
	}
}
