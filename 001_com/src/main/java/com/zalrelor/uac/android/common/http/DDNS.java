package com.zalrelor.uac.android.common.http;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Host lists of the account services, by service key ("uac.passport", "uac.openapi",
 * "uac.file"). The lists are read from the SDK preference "ddns.hosts", a JSON object that maps
 * each key to an array of host names; a key without hosts gives null, and the caller then uses
 * its built-in default host.
 */
public class DDNS {
	/**
	 * Every log line from this class carries this tag after the "UAC." prefix that LOG adds.
	 */
	private static final String TAG = "DDNS";
	private static final String KEY_HOSTS = "ddns.hosts";

	/**
	 * Keyed by service key. Every access goes through the synchronized static methods, so a reload
	 * and a lookup never overlap.
	 */
	private static final Map<String, String[]> hosts = new HashMap<String, String[]>();

	/**
	 * Loads the host lists again; PreferenceUtil must already hold a context.
	 */
	public static synchronized void initialize() {
		// Cleared first, so a reload with a missing or empty preference drops the lists loaded
		// before.
		hosts.clear();
		String config = PreferenceUtil.getInstance().getString(KEY_HOSTS, null);
		if (TextUtils.empty(config)) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(config);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray array = jo.optJSONArray(key);
				// A key whose value is not an array, or is an empty one, is left out, so the
				// lookup gives null for it.
				if (null == array || 0 == array.length()) {
					continue;
				}
				String[] list = new String[array.length()];
				for (int i = 0; i < list.length; i++) {
					list[i] = array.getString(i);
				}
				hosts.put(key, list);
			}
		} catch (Exception e) {
			// A failure part-way keeps the keys stored before it.
			LOG.w(TAG, "[config:" + config + "] parse ddns hosts failed(Exception)", e);
		}
	}

	/**
	 * A copy of the hosts known for the key; null when there are none.
	 */
	public static synchronized String[] getHostsAvailable(String key) {
		String[] list = hosts.get(key);
		// Callers get a copy, so changing or reordering it leaves the shared list alone.
		return (null == list) ? null : list.clone();
	}
}
