/*
 * Queries device state: system properties and a device-specific parameter read through reflection,
 * a feature flag, and the package manager for installed packages and activities. Reflection
 * failures are logged and turned into null or a default, so the property lookups never throw to
 * callers.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Method;
import java.util.List;

public class SystemPropertiesUtil {

    private static final String TAG = "SystemPropertiesUtil";

    /**
     * Invokes the hidden SystemProperties.get(String) by reflection, passing the varargs array as
     * its argument list, so exactly one String key is expected; any other count or type, or a
     * missing class, returns null.
     */
    public static Object get (Object... parameter) {
        try {
            Method m = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return m.invoke(null, parameter);
        } catch (Throwable tr) {
            LOG.e(TAG, "get android.os.SystemProperties parameter : "
                    + parameter + " (Throwable): ", tr);
            return null;
        }
    }

    /**
     * Returns def if the class or method cannot be found or the call throws; otherwise the call's
     * result is returned, even when it is null.
     */
    public static String getYLParam (String key, String def) {
        String value = def;
        try {
            Method m = Class.forName("com.yulong.android.server.systeminterface.util.SystemUtil")
                    .getMethod("getYLParam", String.class);
            value = (String) m.invoke(null, key);
        } catch (Throwable tr) {
            LOG.e(TAG, "[key:"+key+"][default:"+def
                    +"] get ylparam failed(Throwable)"+tr);
        }
        return value;
    }

    public static boolean isTheftMode() {
        String theft = SystemPropertiesUtil.getYLParam("GUARD", "");
        LOG.d(TAG, "get guard param: " + theft);
        // True only when the GUARD value starts with 1 or 2; a null value gives false.
        return null != theft && (theft.startsWith("1") || theft.startsWith("2"));
    }

    public static boolean isAPKInstalled(Context context, String packageName){
        boolean installed = false;
        PackageInfo localPackageInfo = null;
        try {
            localPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            // a missing package throws NameNotFoundException; treat it as not installed
            localPackageInfo = null;
            LOG.w(TAG, " [packageName :" + packageName + "] isAPKInstalled error (Throwable)"+e);
        }

        if (localPackageInfo == null) {
            LOG.w(TAG, "[packageName :"+packageName+"] isAPKInstalled not installed");
        } else {
            LOG.w(TAG, "[packageName :"+packageName+"] isAPKInstalled installed");
            installed = true;
        }
        return installed;
    }

    public static boolean is360OS(){
        String is360OS = (String) get("ro.build.uiversion");
        boolean running=false;
        if(!TextUtils.isEmpty(is360OS)){
            if(is360OS.contains("360")){
                running=true;
            }
        }
        return running;
    }

    public static boolean isSupprotFingerEnable(){
        return Feature.getBooleanValue("is_support_fingerprints");
    }

    public static boolean isFingerEnable(){
        // Only the exact property value "1" counts as enabled.
        String enable = (String)get("persist.yulong.fp.unlock");
        return TextUtils.equal(enable, "1");
    }

    public static boolean isActionInstalled(Context context, String action) {
        Intent intent = new Intent(action);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the match to activities that declare CATEGORY_DEFAULT, so the
        // result reflects what an implicit startActivity for this action could resolve.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public static boolean isActivityInstalled(Context context, final String pkgName,
            final String activityName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        // Targets one explicit component, so the list holds at most that activity and is empty
        // when the package or class is absent.
        intent.setClassName(pkgName, activityName);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}
