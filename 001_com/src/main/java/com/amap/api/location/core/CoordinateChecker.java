package com.amap.api.location.core;

import com.aps.CoordinateTransform;

/**
 * Tells whether a GPS point must be converted to map coordinates: only points inside China are.
 */
public class CoordinateChecker {

	public static boolean needsConversion(double latitude, double longitude) {
		// The same box test the lbs provider makes before converting.
		return !CoordinateTransform.outOfChina(latitude, longitude);
	}
}
