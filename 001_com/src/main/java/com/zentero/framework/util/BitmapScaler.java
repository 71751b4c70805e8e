package com.zentero.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.MD5;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * 设备与存储信息：应用版本、设备标识、SIM 信息、IP/MAC 地址、存储空间，及手机号格式检查。
 * 取不到的值一律返回空串。
 */
public final class BitmapScaler {
    private static final String TAG = "DeviceUtil";

    // 中国大陆手机号：1 开头的 11 位数字
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private BitmapScaler() {
    }

    // 本应用的版本名
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logger.e(TAG, "getVersion", e);
            return "";
        }
    }

    // 设备标识：设备号、Android ID 与序列号的 MD5
    public static String getMid(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.e(TAG, "getMid", e);
        }
        // The parts are joined without separators, and any unavailable part is just empty. The
        // result changes if a part later becomes readable, for example after a permission is
        // granted.
        return MD5.getMD5(getImei(context) + (androidId == null ? "" : androidId) + Build.SERIAL);
    }

    public static boolean isMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && MOBILE.matcher(number).matches();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        // Any exception, such as a missing phone permission or no telephony service, gives "".
        try {
            String id = telephony(context).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String id = telephony(context).getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    // 本机号码（SIM 卡上有记录时）
    public static String getLineNumber(Context context) {
        try {
            String number = telephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    // 机型
    public static String getPhoneType() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    // 本机第一个非回环的 IPv4 地址
    public static String getClientIp() {
        try {
            // Returns the first match in enumeration order, which may be a mobile, Wi-Fi or VPN
            // interface. No addresses at all gives "".
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getClientIp", e);
        }
        return "";
    }

    // wlan0 的硬件地址，形如 aa:bb:cc:dd:ee:ff
    public static String getMacAddress() {
        try {
            // If there is no wlan0 interface or no readable hardware address, the result is "".
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            byte[] mac = intf == null ? null : intf.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // & 0xff keeps a negative byte to two digits: byte -1 prints "ff", not "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // 外部存储剩余字节数，不可用时为 0
    public static long getExternalAvailableSize() {
        if (!isExternalStorageAvailable()) {
            // 0 also stands for "not mounted", so callers cannot tell a full card from a missing
            // one.
            return 0;
        }
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    // 内部存储（data 分区）剩余字节数
    public static long getInternalAvailableSize() {
        return availableBytes(Environment.getDataDirectory());
    }

    private static long availableBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Both factors are cast to long before multiplying, because int would overflow. For
            // example, 1,000,000 blocks × 4096 bytes = 4,096,000,000, above Integer.MAX_VALUE.
            return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            Logger.e(TAG, "availableBytes", e);
            return 0;
        }
    }
}
