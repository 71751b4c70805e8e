package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 回调注册表
 * 
 * An IDispatcherCallback can't travel in an Intent, so the caller registers it here and passes the
 * id (extra "callback_id"); the started page looks the callback up by that id. Ids start at 1, so
 * 0, the default of a missing extra, finds nothing.
 */
public class CallbackRegistry {

	private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();

	/**
	 * Pages holding each id. An id without an entry was never retained, and release leaves its
	 * callback registered.
	 */
	private static final Map<Long, Integer> holders = new HashMap<Long, Integer>();

	private static long lastId = 0;

	private CallbackRegistry() {
	}

	/**
	 * 保存回调
	 * 
	 * @return the id to look the callback up by; a null callback is given an id too, which finds
	 *         nothing
	 */
	public static synchronized long register(IDispatcherCallback callback) {
		long id = ++lastId;
		if (callback != null) {
			callbacks.put(id, callback);
		}
		return id;
	}

	public static synchronized IDispatcherCallback getCallback(long id) {
		return callbacks.get(id);
	}

	public static synchronized boolean hasCallback(long id) {
		return callbacks.containsKey(id);
	}

	/**
	 * Notes that a page holds the callback: it stays registered until every page that holds it
	 * has released it. A page that hands its intent, callback id and all, to the next one keeps
	 * the callback for that page this way.
	 */
	public static synchronized void retain(long id) {
		// A retain on an id without a callback does nothing, so a count never exists without its
		// callback.
		if (callbacks.containsKey(id)) {
			Integer n = holders.get(id);
			holders.put(id, n == null ? 1 : n + 1);
		}
	}

	/**
	 * Notes that a page no longer holds the callback; the last one drops it.
	 */
	public static synchronized void release(long id) {
		// A release with no holders counted does nothing.
		Integer n = holders.get(id);
		if (n == null) {
			return;
		}
		if (n <= 1) {
			holders.remove(id);
			callbacks.remove(id);
		} else {
			holders.put(id, n - 1);
		}
	}
}
