package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes of LocationManagerProxy: the platform callbacks, plus fixes with their place.
 */
public interface AMapLocationListener extends LocationListener {

	/**
	 * An overload beside LocationListener's onLocationChanged(Location); both must be implemented.
	 */
	public void onLocationChanged(AMapLocation location);
}
