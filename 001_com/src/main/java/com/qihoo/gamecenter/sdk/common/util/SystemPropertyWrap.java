package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

/**
 * 系统属性读取 (android.os.SystemProperties, hidden from apps, through reflection)
 */
public class SystemPropertyWrap {

	/**
	 * @return the property's value, "" if it is unset or can't be read
	 */
	public static String getProperty(String key) {
		return getProperty(key, "");
	}

	public static String getProperty(String key, String defaultValue) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// get is static, hence the null receiver; it returns defaultValue for an unset key
			// itself.
			return (String) get.invoke(null, key, defaultValue);
		} catch (Throwable e) {
			CommonLogger.debug("SystemPropertyWrap", "get ", key, " ", e.toString());
		}
		return defaultValue;
	}
}
