package com.taldelor.api.utils;

/**
 * Current time in seconds, corrected by the offset learned from a time sync. Before any sync the
 * device clock is used as it is.
 */
public final class TimeUtil {

	/**
	 * Synced time minus device time, in seconds.
	 */
	private static volatile long offsetSeconds = 0;

	private TimeUtil() {
	}

	/**
	 * Records the time a sync obtained, in seconds; later calls to getCurrentTime follow it.
	 */
	public static void notifyTimeSynced(long seconds) {
		// E.g. a sync giving 1000 while the device reads 990 stores 10. The division drops up to a
		// second.
		offsetSeconds = seconds - System.currentTimeMillis() / 1000;
	}

	public static long getCurrentTime() {
		// Being volatile, the long offset is read whole and current from any thread.
		return System.currentTimeMillis() / 1000 + offsetSeconds;
	}
}
