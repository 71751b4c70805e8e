package com.zentero.framework.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.zentero.framework.Logger;

/**
 * 设备位置：开始定位后记录最新的位置（网络定位优先，其次 GPS），并通知监听者。
 * 每个应用一个实例。没有定位权限或定位服务时位置为 null。
 */
public final class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Update hints for the providers: at most one fix per 60 * 1000 = 60000 ms, and only after 100
     * m of movement.
     */
    private static final long MIN_TIME = 60 * 1000L;
    private static final float MIN_DISTANCE = 100f;

    private static LocationHelper instance;

    public interface OnLocationListener {
        void onLocationChanged(AMapLocation location);
    }

    private final Context context;
    private final LocationManager manager;
    private AMapLocation location;
    private OnLocationListener listener;
    private boolean started;

    /**
     * Registered with the main looper, so these callbacks run on the main thread. They replace the
     * kept location even if startLocation already set one.
     */
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            if (loc == null) {
                return;
            }
            AMapLocation l = new AMapLocation(loc);
            location = l;
            OnLocationListener ls = listener;
            if (ls != null) {
                ls.onLocationChanged(l);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHelper(Context context) {
        // The application context is kept so the single instance holds no activity. The given
        // context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The first caller's context is kept. Later calls return the same instance and ignore their
     * context.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void setLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public synchronized void startLocation() {
        if (started || manager == null) {
            return;
        }
        try {
            Location last = null;
            // Network comes first, so its last known fix is preferred. GPS is still registered
            // when it is enabled.
            for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, systemListener, Looper.getMainLooper());
                    if (last == null) {
                        last = manager.getLastKnownLocation(provider);
                    }
                    // Set only when some provider is enabled. If none is, a later call tries
                    // again.
                    started = true;
                }
            }
            // A fix already delivered by the listener is not overwritten by an older cached one.
            if (last != null && location == null) {
                location = new AMapLocation(last);
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "no location permission", e);
        } catch (Exception e) {
            Logger.e(TAG, "startLocation", e);
        }
    }

    public synchronized void stopLocation() {
        if (!started || manager == null) {
            return;
        }
        try {
            manager.removeUpdates(systemListener);
        } catch (Exception e) {
            Logger.e(TAG, "stopLocation", e);
        }
        // Cleared even if removeUpdates threw, so startLocation can register again.
        started = false;
    }

    // 最近一次的位置，尚无时为 null
    public AMapLocation getLocation() {
        return location;
    }
}
