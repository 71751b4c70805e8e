/*
 * Turns Android GPS fixes into AMapLocation objects and passes each one on. startGpsUpdates
 * registers the listener on the context's main looper, and stopGpsUpdates removes it. Each fix is
 * shifted to AMap coordinates when CoordinateChecker asks for it, posted to the handler as message
 * 100, and handed to the shared state's lbsProvider.gpsProvider. Each fix also marks the shared
 * LocationRequestManager as started and stamps the time of the latest fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.aps.CoordinateTransform;

public class GpsLocationProvider {
	public LocationManager locationManager = null;
	private Context context;
	/**
	 * Receives the what=100 messages that carry each converted fix.
	 */
	private LocationRequestManager.LocationHandler handler;
	private LocationRequestManager state;

	LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			try {
				state.setStarted(true);
				state.timeStamp=System.currentTimeMillis();
				AMapLocation aMapLocation = null;
				try {
					if (location == null) {
						return;
					}
					if(com.amap.api.location.core.CoordinateChecker.needsConversion(location.getLatitude(), location.getLongitude())){
						// GPS coordinates to AMap coordinates
						double[] result = CoordinateTransform.gpsToAMap(location.getLongitude(), location
												.getLatitude());
						aMapLocation = new AMapLocation(location);
						// gpsToAMap takes longitude first, and its result holds longitude at index
						// 0 and latitude at index 1.
						aMapLocation.setLatitude(result[1]);
						aMapLocation.setLongitude(result[0]);
					}else{
						aMapLocation = new AMapLocation(location);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This block runs on every path, including a null fix or a failed conversion,
					// and in those cases obj is null.
					Message msg=new Message();
					msg.obj=aMapLocation;
					msg.what=100;
					if(handler!=null){
						handler.sendMessage(msg);
					}
					state.started = true;
					state.timeStamp=System.currentTimeMillis();
					if(state.lbsProvider!=null&&state.lbsProvider.gpsProvider!=null){
						state.lbsProvider.gpsProvider.onLocationChanged(aMapLocation);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		public void onProviderDisabled(String arg0) {
		}

		public void onProviderEnabled(String arg0) {
		}

		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}
	};

	GpsLocationProvider(Context context, LocationManager locationManager,
			LocationRequestManager.LocationHandler handler, LocationRequestManager state) {
		this.context = context;
		this.locationManager = locationManager;
		this.state = state;
		this.handler = handler;
	}


	void startGpsUpdates(long time, float distance) {
		try {
			// Updates are delivered on the main looper, so the listener runs on the main thread.
			Looper looper = context.getMainLooper();

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						time, distance, locationListener, looper);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	void stopGpsUpdates() {
		if(locationListener!=null){
			locationManager.removeUpdates(locationListener);
		}
	}
	
	void release(){

	}
}
