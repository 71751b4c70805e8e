package com.qihoo.gamecenter.sdk.suspend.util.net.download;

/**
 * Asked whether a result can be used: the first argument names what was produced (a file path or
 * a key), the second what it was produced for, and result is 0 on success. Returns true when the
 * result is taken.
 */
public interface CacheCheckCallback {
	/**
	 * Returns true when the result is taken; result is 0 only on success.
	 */
	boolean check(String existingFile, String url, int result);
}
