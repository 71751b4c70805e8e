/*
 * Reads build fields once at class load, lowercased with the default locale. The device ID, serial
 * number and Android ID are fetched lazily into static fields, so each is looked up once per
 * process. getDeviceSignature and getHashedDeviceId run these values through
 * PasswordEncoder.encode and cache the result.
 */
package com.qihoo.gamecenter.sdk.suspend.util.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;

import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class DeviceInfo {

    public final static int sdkVersion = Build.VERSION.SDK_INT;
    private static final String product = Build.PRODUCT.toLowerCase();
    public final static String model = Build.MODEL.toLowerCase();
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    private static final String display = Build.DISPLAY.toLowerCase();
    private static String deviceId;
    private static String serialNo;
    private static String androidId;
    private static String hashedDeviceId;

    private static String deviceSignature;

    /**
     * Joins device ID, serial and Android ID in that order before encoding. A null ctx throws
     * NullPointerException, and a null Android ID enters the string as "null".
     */
    public static String getDeviceSignature(Context ctx) {
        if (deviceSignature == null) {
            deviceSignature = PasswordEncoder.encode(DeviceInfo.getDeviceId2(ctx) + DeviceInfo.getSerialNo() + DeviceInfo.getAndroidId(ctx.getContentResolver()));
        }
        return deviceSignature;
    }

    public static String getAndroidId(ContentResolver resolver) {
        if (androidId == null) {
            // Reads through Settings.System with the Settings.Secure.ANDROID_ID key name. A null
            // result is not cached, so the read repeats on the next call.
            androidId = Settings.System.getString(resolver, Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getDeviceId2(Context ctx) {
        if (deviceId == null) {
            try {
                // Any exception, such as a missing permission or a null manager, caches "", so the
                // lookup is never retried. A null ID from the manager is retried on the next call.
                deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                deviceId = "";
            }
        }

        return deviceId;
    }

    public static String getHashedDeviceId(Context ctx) {
        // Returns null without trying when ctx is null and no hash is cached yet.
        if (hashedDeviceId == null && ctx != null) {
            hashedDeviceId = PasswordEncoder.encode(getDeviceId2(ctx));
        }
        return hashedDeviceId;
    }

    public static String getSerialNo() {
        if (serialNo == null) {
            try {
                // Calls the hidden static SystemProperties.get("ro.serialno") by reflection. The
                // receiver passed to invoke is ignored for a static method, and any failure caches
                // "".
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getToEdit = systemPropertiesClass.getMethod("get", new Class[]{String.class});
                serialNo = (String) getToEdit.invoke(systemPropertiesClass, new Object[]{"ro.serialno"});
            } catch (Exception e) {
                serialNo = "";
            }
        }
        return serialNo;
    }
}
