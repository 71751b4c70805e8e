/*
 * Reports analytics events from an Activity, by id alone or with label and attributes.
 */
package com.taldelor.api;

import android.app.Activity;

import java.util.Map;

public interface TaldelorStatistics {

	void onEvent(Activity activity, String eventId, String label, Map<String,Object> map);	
	void onEvent(Activity activity, String eventId);
}
