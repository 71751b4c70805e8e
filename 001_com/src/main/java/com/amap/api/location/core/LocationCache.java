package com.amap.api.location.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;

/**
 * Keeps the last fix across runs, so that a location can be answered before the first new fix.
 */
public class LocationCache {
	private static final String PREFS = "amap_location_cache";

	public static void saveLocation(Context context, AMapLocation location) {
		if (null == context || null == location) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("provider", location.getProvider());
		// Doubles go in as strings: the preferences have no double type, and a float would lose
		// precision.
		editor.putString("latitude", Double.toString(location.getLatitude()));
		editor.putString("longitude", Double.toString(location.getLongitude()));
		editor.putFloat("accuracy", location.getAccuracy());
		editor.putLong("time", location.getTime());
		editor.putString("province", location.getProvince());
		editor.putString("city", location.getCity());
		editor.putString("district", location.getDistrict());
		editor.putString("street", location.getStreet());
		editor.putString("citycode", location.getCityCode());
		editor.putString("adcode", location.getAdCode());
		// apply writes to disk in the background; reads in this process see the values at once.
		editor.apply();
	}

	/**
	 * The saved fix, or null when none was saved.
	 */
	public static AMapLocation getCachedLocation(Context context) {
		if (null == context) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The latitude marks a saved fix; missing other fields fall back to defaults.
		if (!prefs.contains("latitude")) {
			return null;
		}
		try {
			// The provider defaults to "lbs" when missing.
			AMapLocation location = new AMapLocation(prefs.getString("provider", "lbs"));
			location.setLatitude(Double.parseDouble(prefs.getString("latitude", "0")));
			location.setLongitude(Double.parseDouble(prefs.getString("longitude", "0")));
			location.setAccuracy(prefs.getFloat("accuracy", 0f));
			location.setTime(prefs.getLong("time", 0L));
			location.setProvince(prefs.getString("province", ""));
			location.setCity(prefs.getString("city", ""));
			location.setDistrict(prefs.getString("district", ""));
			location.setStreet(prefs.getString("street", ""));
			location.setCityCode(prefs.getString("citycode", ""));
			location.setAdCode(prefs.getString("adcode", ""));
			return location;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
