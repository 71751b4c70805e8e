/*
 * Wraps a caller's AMapLocationListener so it can be registered with LocationManagerProxy for the
 * "lbs" provider and later removed as a unit. Each callback is forwarded to the stored listener
 * only while one is set.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class LbsLocationListener implements AMapLocationListener {
	
	private AMapLocationListener listener = null;
	private LocationManagerProxy proxy;
	
	public LbsLocationListener(LocationManagerProxy proxy){
		this.proxy = proxy;
	}
	
	public boolean requestLbsUpdates(AMapLocationListener listener, long time,
            float distance,String provider){
		boolean ret = false;
		this.listener = listener;
		// Only the "lbs" provider is registered, and only then is true returned; the listener is
		// stored before this check either way.
		if("lbs".equals(provider)){
			ret = true;
			proxy.requestLocationUpdates(provider, time, distance, this);
		}
		return ret;
	}
	
	public void stopUpdates(){
		if(proxy!=null){
			proxy.removeUpdates(this);
		}
		// Clearing the listener makes any later callbacks reach nobody.
		this.listener = null;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(listener!=null){
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(listener!=null){
			listener.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if(listener!=null){
			listener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if(listener!=null){
			listener.onProviderDisabled(provider);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if(listener!=null){
			listener.onLocationChanged(location);
		}
		
	}

}
