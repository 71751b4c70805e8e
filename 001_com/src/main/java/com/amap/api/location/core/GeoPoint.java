package com.amap.api.location.core;

/**
 * A point in microdegrees (degrees times 1E6).
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GeoPoint)) {
			return false;
		}
		GeoPoint other = (GeoPoint) obj;
		return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
	}

	@Override
	public int hashCode() {
		// Uses the fields equals compares; overflow in the multiply only wraps, which does no harm
		// in a hash.
		return latitudeE6 * 31 + longitudeE6;
	}

	@Override
	public String toString() {
		// 39.9 and 116.4 degrees print as "39900000,116400000".
		return latitudeE6 + "," + longitudeE6;
	}
}
