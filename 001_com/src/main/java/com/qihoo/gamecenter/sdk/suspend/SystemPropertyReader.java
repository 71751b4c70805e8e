package com.qihoo.gamecenter.sdk.suspend;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which is hidden from the SDK, through reflection.
 */
public class SystemPropertyReader {

	/**
	 * Returns "" when the property is not set or cannot be read.
	 */
	public static String get(String key) {
		// Any reflection failure, including a missing class or method, ends in "" rather than an
		// exception.
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", new Class[]{String.class});
			Object value = method.invoke(null, new Object[]{key});
			return null == value ? "" : (String) value;
		} catch (Throwable e) {
			return "";
		}
	}
}
