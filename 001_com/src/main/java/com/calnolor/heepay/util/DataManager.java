package com.calnolor.heepay.util;

import java.util.HashMap;
import java.util.Map;

// 各界面共用的数据
public final class DataManager {
	private static final DataManager INSTANCE = new DataManager();

	/**
	 * One map for the whole process; any screen may read or overwrite another's key.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	private DataManager() {
	}

	public static DataManager getInstance() {
		return INSTANCE;
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public synchronized Object get(String key) {
		return values.get(key);
	}

	/**
	 * Removes every key, not only the caller's.
	 */
	public synchronized void clear() {
		values.clear();
	}
}
