package com.zalrelor.uac.android.common.util;

/**
 * Null-safe string checks of the account SDK.
 */
public class TextUtils {

	/**
	 * True when any of the given values is null or empty; no values at all also counts as empty.
	 */
	public static boolean isEmpty(String... values) {
		// A call with no arguments, or with a null array, counts as empty.
		if (null == values || 0 == values.length) {
			return true;
		}
		for (String value : values) {
			// One null or empty value is enough to make the whole call true.
			if (empty(value)) {
				return true;
			}
		}
		return false;
	}

	public static boolean empty(String value) {
		return null == value || 0 == value.length();
	}

	/**
	 * Two nulls are equal; a null and a non-null value are not.
	 */
	public static boolean equal(String a, String b) {
		return (null == a) ? (null == b) : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return (null == a) ? (null == b) : a.equalsIgnoreCase(b);
	}

	/**
	 * False when either value is null.
	 */
	public static boolean contains(String value, String part) {
		return null != value && null != part && value.contains(part);
	}
}
