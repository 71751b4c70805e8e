package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

/**
 * Entry point of the location service, one per process. Providers: "gps" for satellite fixes
 * only, "lbs" for network fixes every interval with satellite fixes preferred while they arrive.
 */
public class LocationManagerProxy {
	public static final String GPS_PROVIDER = "gps";
	public static final String LBS_PROVIDER = "lbs";

	/**
	 * One per process.
	 */
	private static LocationManagerProxy instance = null;

	private final Context context;
	private LocationRequestManager manager;

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = new LocationRequestManager(context,
				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * The first caller's context decides; contexts passed later are not used.
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (null == instance) {
			// The application context, so the singleton holds no activity.
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Fixes go to the listener until removeUpdates; a minTime of -1 asks for a single fix.
	 */
	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		// -1 means a single fix, polled at a 2000 ms interval.
		boolean single = (-1 == minTime);
		manager().requestLocationUpdates(single ? 2000 : minTime, minDistance, listener, provider, single);
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		// Removals do not create a manager; a null listener is ignored.
		if (null != manager && null != listener) {
			manager.removeUpdates(listener);
		}
	}

	/**
	 * The last fix, or the one saved by an earlier run; null when there is none. The provider is
	 * not looked at: both providers share one last fix.
	 */
	public synchronized AMapLocation getLastKnownLocation(String provider) {
		return manager().getLocation();
	}

	/**
	 * Sends the intent, with LocationManager.KEY_PROXIMITY_ENTERING, when a fix enters or leaves
	 * the circle; expiration is in milliseconds, -1 for never.
	 */
	public synchronized void addGeoFenceAlert(double latitude, double longitude, float radius, long expiration,
			PendingIntent intent) {
		manager().requestFixedLocation(latitude, longitude, radius, expiration, intent);
	}

	public synchronized void removeGeoFenceAlert(double latitude, double longitude, float radius,
			long expiration, PendingIntent intent) {
		manager().removeFixedLocation(latitude, longitude, radius, expiration, intent);
	}

	/**
	 * Sends the intent, with LocationManager.KEY_LOCATION_CHANGED, at each fix of the "lbs"
	 * provider while it runs.
	 */
	public synchronized void requestLocationUpdates(PendingIntent intent) {
		manager().startIntentLocation(intent);
	}

	public synchronized void removeUpdates(PendingIntent intent) {
		// No manager means nothing to remove, so none is created.
		if (null != manager) {
			manager.stopIntentLocation(intent);
		}
	}

	/**
	 * Whether the "lbs" provider also asks for satellite fixes.
	 */
	public synchronized void setGpsEnable(boolean enabled) {
		manager().updateGpsState(enabled);
	}

	/**
	 * Type 1 for the current weather, 2 for the forecast, of the area of the last valid fix.
	 */
	public synchronized void requestWeatherUpdates(int type, AMapLocalWeatherListener listener) {
		manager().requestWeather(type, listener);
	}

	/**
	 * Stops every provider and drops every request; a later call starts afresh.
	 */
	public synchronized void destroy() {
		// After destroy, the next request builds a fresh manager through manager().
		if (null != manager) {
			manager.destroy();
			manager = null;
		}
	}

	/**
	 * Every request path goes through here and rebuilds the manager dropped by destroy.
	 */
	private LocationRequestManager manager() {
		if (null == manager) {
			manager = new LocationRequestManager(context,
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		}
		return manager;
	}
}
