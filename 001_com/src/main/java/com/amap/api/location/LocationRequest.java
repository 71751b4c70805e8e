/*
 * Holds one listener's request for location updates: the minimum time, the listener and whether it
 * is a one-shot request.
 */
package com.amap.api.location;

public class LocationRequest {
	long minTime;
	public AMapLocationListener listener;
	Boolean single;

	public LocationRequest(long minTime, float minDistance,
			AMapLocationListener listener, String provider,boolean single) {
		this.minTime = minTime;
		this.listener = listener;
		this.single = single;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((listener == null) ? 0 : listener.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocationRequest other = (LocationRequest) obj;
		if (listener == null) {
			if (other.listener != null)
				return false;
		} else if (!listener.equals(other.listener))
			return false;
		return true;
	}
}
