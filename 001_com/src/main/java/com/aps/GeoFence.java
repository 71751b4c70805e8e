package com.aps;

/**
 * A circular area: centre in degrees, radius in metres, and an expiration. An expiration of -1
 * never expires; any other value is a duration in milliseconds counted from setExpiration.
 */
public class GeoFence {
	public double latitude;
	public double longitude;
	public float radius;

	private long expiration = -1;
	/**
	 * Long.MAX_VALUE so that a fence without expiration never passes now > expireAt.
	 */
	private long expireAt = Long.MAX_VALUE;

	public void setExpiration(long expiration) {
		this.expiration = expiration;
		// Any negative value never expires; otherwise the clock starts at this call, so 60000
		// expires one minute later.
		this.expireAt = (expiration < 0) ? Long.MAX_VALUE : System.currentTimeMillis() + expiration;
	}

	public long getExpiration() {
		return expiration;
	}

	public boolean isExpired(long now) {
		return now > expireAt;
	}

	/**
	 * Whether the point lies inside the circle.
	 */
	public boolean contains(double lat, double lng) {
		float[] result = new float[1];
		android.location.Location.distanceBetween(latitude, longitude, lat, lng, result);
		// distanceBetween gives metres, so radius is in metres; a point on the edge counts as
		// inside.
		return result[0] <= radius;
	}

	/**
	 * Two fences are the same area when centre and radius match, whatever their expiration.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GeoFence)) {
			return false;
		}
		GeoFence other = (GeoFence) obj;
		return Double.compare(latitude, other.latitude) == 0
				&& Double.compare(longitude, other.longitude) == 0
				&& Float.compare(radius, other.radius) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields equals compares, so equal fences hash alike.
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32)) * 31 + Float.floatToIntBits(radius);
	}
}
