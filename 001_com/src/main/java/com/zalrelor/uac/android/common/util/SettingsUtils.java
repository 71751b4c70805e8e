/*
 * Wraps reads and writes of string values in Android's Settings.System table, checking the context
 * and name first and logging instead of throwing on any failure.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.provider.Settings;

public class SettingsUtils {

    private static final String TAG = "SettingsUtils";

    /**
     * 存放字符串到系统设置
     * @param context
     * @param name
     * @param value
     * @return true, 存放成功
     */
    public static boolean putString(Context context, String name, String value) {
        boolean ret = false;
        // A null context or empty name skips the write and returns false, and a null value is
        // stored as an empty string. Any Throwable from the provider is logged and gives false;
        // for example, a SecurityException is thrown when the app may not write system settings.
        if (null != context && !empty(name)) {
            try {

                value = null != value ? value : "";
                ret = Settings.System.putString(context.getContentResolver(),
                        name, value);

            } catch (Throwable tr) {
                LOG.w(TAG, "[name:"+name+"][value:" +
                        value+"] put string failed(Throwable): "+tr.getMessage());
            }
        } else {
            LOG.w(TAG, "[name:"+name+"][value:" +
                    value+"] put string failed(illegal paramter)");
        }
        return ret;
    }

    /**
     * 从系统设置获取字符串
     * @param context
     * @param name
     * @param defValue
     * @return 返回对应key的字符串, 读取异常时返回defValue, 参数非法时返回空字符串
     */
    public static String getString(Context context, String name, String defValue) {
        String value = defValue;
        if (null != context && !empty(name)) {
            // defValue survives only when the lookup throws; otherwise the provider's result
            // replaces it, and that result is null for a name that is not set.
            try {
                value = Settings.System.getString(context.getContentResolver(), name);
            } catch (Throwable tr) {
                LOG.w(TAG, "[name:"+name+"][defaultValue:" +
                        defValue+"] put string failed(Throwable): "+tr.getMessage());
            }
        } else {
            LOG.w(TAG, "[name:"+name+"][defaultValue:" +
                    defValue+"] get string failed(illegal paramter)");
            return "";
        }
        return value;
    }


    private static boolean empty(String value) {
        return null == value || value.length() <= 0;
    }

}
