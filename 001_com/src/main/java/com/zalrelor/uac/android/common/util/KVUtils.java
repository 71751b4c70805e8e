package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/**
 * Reads and writes of Bundle values. Readers accept a value stored either as its own type or as
 * a string (server answers are stored as strings), and give the default for a null bundle, a
 * missing key or an unreadable value.
 */
public class KVUtils {

	/**
	 * The value as a string; "" when missing.
	 */
	public static String get(Bundle bundle, String key) {
		// Any non-null stored value becomes its String.valueOf. For example, an Integer 7 gives
		// "7".
		return get(bundle, key, "");
	}

	public static String get(Bundle bundle, String key, String def) {
		Object value = value(bundle, key);
		// A key stored with a null value also gives the default.
		return (null == value) ? def : String.valueOf(value);
	}

	public static boolean get(Bundle bundle, String key, boolean def) {
		return getBoolean(bundle, key, def);
	}

	public static boolean getBoolean(Bundle bundle, String key, boolean def) {
		Object value = value(bundle, key);
		// A stored Integer or other non-Boolean, non-String value gives the default.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Only "true"/"false", in any case, and "1"/"0" are read. Any other string gives the
			// default.
			if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
				return true;
			}
			if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
				return false;
			}
		}
		return def;
	}

	public static int getInt(Bundle bundle, String key) {
		return getInt(bundle, key, 0);
	}

	public static int getInt(Bundle bundle, String key, int def) {
		Object value = value(bundle, key);
		if (value instanceof Number) {
			// Numbers are narrowed. A Double 3.9 gives 3, and a Long 5000000000 wraps to
			// 705032704.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// The text must be a whole number. For example, " 42 " reads as 42, but "3.9"
				// gives the default.
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static long getLong(Bundle bundle, String key, long def) {
		Object value = value(bundle, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static void put(Bundle bundle, String key, String value) {
		if (null != bundle && null != key) {
			// A null value is stored as null. The readers then return the default for this key.
			bundle.putString(key, value);
		}
	}

	public static void put(Bundle bundle, String key, int value) {
		if (null != bundle && null != key) {
			bundle.putInt(key, value);
		}
	}

	public static void put(Bundle bundle, String key, long value) {
		if (null != bundle && null != key) {
			bundle.putLong(key, value);
		}
	}

	public static void put(Bundle bundle, String key, boolean value) {
		if (null != bundle && null != key) {
			bundle.putBoolean(key, value);
		}
	}

	/**
	 * Copies one key, with its type, from src to dst; nothing when src lacks it.
	 */
	public static void put(Bundle dst, Bundle src, String key) {
		if (null != dst && null != src && null != key && src.containsKey(key)) {
			// Copying through a bundle keeps the value's own type, which a getString and putString
			// would lose.
			dst.putAll(single(src, key));
		}
	}

	public static void put(Intent intent, String key, String value) {
		if (null != intent && null != key) {
			intent.putExtra(key, value);
		}
	}

	public static void put(Intent intent, Bundle src, String key) {
		if (null != intent && null != src && null != key && src.containsKey(key)) {
			intent.putExtras(single(src, key));
		}
	}

	/**
	 * "{key=value, ...}" for logs; "null" for a null bundle.
	 */
	public static String toString(Bundle bundle) {
		if (null == bundle) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		Set<String> keys = bundle.keySet();
		boolean first = true;
		for (String key : keys) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			// Reading keys may unpack the bundle's parcel.
			sb.append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}

	private static Object value(Bundle bundle, String key) {
		if (null == bundle || null == key) {
			return null;
		}
		// Any failure to read the key gives null, so every reader falls back to its default.
		try {
			return bundle.get(key);
		} catch (Throwable t) {
			return null;
		}
	}

	private static Bundle single(Bundle src, String key) {
		// The copy holds every key; all but the one asked for are then removed.
		Bundle copy = new Bundle(src);
		for (String other : src.keySet()) {
			if (!key.equals(other)) {
				copy.remove(other);
			}
		}
		return copy;
	}
}
