package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

import org.json.JSONObject;

/**
 * Receives the answer of a weather query: the weather of the area of the last valid fix, as the
 * weather service sent it, or the error that stopped the query (the weather is then null).
 */
public interface AMapLocalWeatherListener {

	/**
	 * type is echoed as requested, even when it is not 1 or 2.
	 */
	public void onWeatherSearched(int type, JSONObject weather, AMapLocException error);
}
