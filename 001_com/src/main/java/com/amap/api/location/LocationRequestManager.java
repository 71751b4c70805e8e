/*
 * Keeps the registered location listeners, starts the GPS and LBS providers they need, and passes
 * each result from those providers on to the listeners. Requests are added through
 * requestLocationUpdates. Both providers are built around the shared LocationHandler, and a result
 * message with what 100 reaches every listener through it. One-shot requests are removed after
 * their first delivery, and removeUpdates stops GPS and the LBS thread once no request is left.
 * destroy stops and releases both providers, then sets them to null. Weather queries use the last
 * location that had a non-empty ad code.
 */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.core.LocationCache;
import com.aps.GeoFence;

import java.util.Vector;

public class LocationRequestManager {

    private Context context;
    /**
     * Registered LocationRequest objects: requestLocationUpdates appends to it, removeUpdates
     * deletes from it, and handleMessage iterates it for every delivered result.
     */
    private Vector requests = null;

    private LocationHandler handler = null;
    /**
     * Collects single requests with minTime -1 during a delivery pass, so they are removed after
     * the loop over requests rather than while it runs.
     */
    private Vector oneShotRequests = new Vector();
    GpsLocationProvider gpsProvider = null;
    LbsLocationProvider lbsProvider = null;
    private AMapLocation lastLocation;
    /**
     * Only set from locations whose ad code is non-empty, and passed to weather queries, so it
     * stays null until such a location arrives.
     */
    private AMapLocation lastValidLocation;
    private Thread locationThread;
    boolean started = false;
    long timeStamp;
    boolean lbsEnabled = true;
    boolean gpsEnabled = true;

    WeatherRequester weatherRequester;


    /**
     * Holds the latest values passed to requestLocationUpdates, shared by all requests and reused
     * when updateGpsState restarts GPS.
     */
    private long minTime = 2000;
    private float minDistance = 10f;


    LocationRequestManager(Context context, LocationManager locManager) {
        this.context = context;
        initRequests();
        // With no looper on the calling thread, the handler binds to the context's main looper;
        // otherwise it uses the caller's looper.
        if (Looper.myLooper() == null) {
            handler = new LocationHandler(context.getMainLooper());
        } else {
            handler = new LocationHandler();
        }

        gpsProvider = new GpsLocationProvider(context, locManager, handler, this);
        lbsProvider = new LbsLocationProvider(context, handler, this);

        setStarted(false);
        setLbsEnabled(true);
        setGpsEnabled(true);

        weatherRequester = new WeatherRequester(this, context);
    }

    private void initRequests() {
        requests = new Vector();
    }


    void requestFixedLocation(double lat, double lng, float radius, long expiration,
                              PendingIntent intent) {
        GeoFence fixedPoi = new GeoFence();
        fixedPoi.latitude = lat;
        fixedPoi.longitude = lng;
        fixedPoi.radius = radius;
        fixedPoi.setExpiration(expiration);
        lbsProvider.addFenceAlert(fixedPoi, intent);
    }

    void removeFixedLocation(double lat, double lng, float redius, long expiration,
                             PendingIntent intent) {
        GeoFence fixedPoi = new GeoFence();
        fixedPoi.latitude = lat;
        fixedPoi.longitude = lng;
        fixedPoi.radius = redius;
        fixedPoi.setExpiration(expiration);
        lbsProvider.removeFenceAlert(fixedPoi, intent);
    }

    void startIntentLocation(PendingIntent intent) {
        lbsProvider.addIntentLocation(intent);
    }

    void stopIntentLocation(PendingIntent intent) {
        lbsProvider.removeIntentLocation(intent);
    }

    /**
     * Prefers the in-memory result from the last message and falls back to the location that
     * LocationCache persisted.
     */
    AMapLocation getLocation() {
        if (lastLocation != null)
            return lastLocation;
        return LocationCache.getCachedLocation(context);
    }

    /**
     * The interval and distance overwrite the shared values for all requests. A null listener adds
     * no request, but providers are still started.
     */
    void requestLocationUpdates(long minTime, float minDistance, AMapLocationListener listener, String name, boolean singleUpdate) {
        this.minTime = minTime;
        this.minDistance = minDistance;

        if (listener != null) {
            LocationRequest request = new LocationRequest(minTime, minDistance, listener, name, singleUpdate);
            requests.add(request);
        }

        // Only two names start anything: "gps" starts GPS alone, while "lbs" also starts GPS when
        // gpsEnabled is true, schedules LBS updates, and runs the LBS provider on its own thread.
        // Any other name only records the request.
        if ("gps".equals(name)) {
            gpsProvider.startGpsUpdates(minTime, minDistance);
        } else if ("lbs".equals(name)) {
            if (gpsEnabled)
                gpsProvider.startGpsUpdates(minTime, minDistance);
            lbsProvider.requestUpdates(minTime);
            setLbsEnabled(true);
            // The thread is started only once; removeUpdates sets it to null, so a later "lbs"
            // request starts a new one.
            if (locationThread == null) {
                locationThread = new Thread(lbsProvider);
                locationThread.start();
            }
        }
    }

    private void setLbsEnabled(boolean b) {
        lbsEnabled = b;
    }

    void removeUpdates(AMapLocationListener listener) {
        // Removing an element shifts the rest left, so i and the bound i2 both step back to
        // recheck slot i. With [A, A, B] and A removed, index 0 is checked twice, leaving [B] with
        // i2 = 1.
        for (int i = 0, i2 = requests.size(); i < i2; i++) {
            LocationRequest request = (LocationRequest) requests.get(i);
            if (listener.equals(request.listener)) {
                requests.remove(request);
                i--;
                i2--;
            }
        }
        // stop all providers once the last listener is gone
        if (gpsProvider != null) {
            // Stops work only when the last request is gone; lbsProvider itself is only signalled
            // through the thread interrupt.
            if (requests.size() == 0) {
                gpsProvider.stopGpsUpdates();
                setStarted(false);
                setLbsEnabled(false);
                if (locationThread != null) {
                    locationThread.interrupt();
                    locationThread = null;
                }
            }
        }
    }


    void updateGpsState(boolean enabled) {
        setGpsEnabled(enabled);
        // Without any registered request, only the flag changes and GPS is left alone.
        if (requests != null && requests.size() > 0) {

            if (enabled) {
                // Stopping first re-registers GPS with the stored minTime and minDistance.
                gpsProvider.stopGpsUpdates();
                gpsProvider.startGpsUpdates(minTime, minDistance);
            } else {

                gpsProvider.stopGpsUpdates();

            }
        }

    }

    private void setGpsEnabled(boolean b) {
        gpsEnabled = b;
    }


    /**
     * After this call both provider fields are null, and the LBS thread reference is dropped
     * without an interrupt.
     */
    synchronized void destroy() {
        if (gpsProvider != null) {
            gpsProvider.stopGpsUpdates();
            gpsProvider.release();
            gpsProvider = null;
        }

        if (lbsProvider != null) {
            lbsProvider.stop();
            lbsProvider = null;
        }

        if (requests != null) {
            requests.clear();
        }

        setStarted(false);

        locationThread = null;
    }

    void setStarted(boolean isStarted) {
        started = isStarted;
    }

    void requestWeather(final int type, final AMapLocalWeatherListener lisener) {
        try {
            // The query runs on a new thread, so the caller does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    weatherRequester.queryWeather(type, lisener, lastValidLocation);
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    class LocationHandler extends Handler {

        public LocationHandler(Looper looper) {
            super(looper);
            Looper.prepare();
        }

        public LocationHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg == null) return;
                // 100 carries a new location result
                if (msg.what == 100 && requests != null) {
                    try {
                        lastLocation = (AMapLocation) msg.obj;
                        // An empty or missing ad code leaves lastValidLocation at its previous
                        // value.
                        if (lastLocation != null &&
                                lastLocation.getAdCode() != null && lastLocation.getAdCode().length() > 0)
                            lastValidLocation = lastLocation;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (Object object : requests) {
                        LocationRequest request = (LocationRequest) object;
                        if (request.listener == null)
                            continue;
                        AMapLocation cLocation = (AMapLocation) msg.obj;

                        // continuous requests only receive error-free results
                        if (!request.single && cLocation.getAMapException().getErrorCode() != 0) {
                            continue;
                        }
                        request.listener.onLocationChanged(cLocation);
                        // Only single requests with minTime -1 are queued for removal; other
                        // single requests stay registered.
                        if (request.single && request.minTime == -1 && oneShotRequests != null)
                            oneShotRequests.add(request);
                    }

                    // one-shot requests are removed after their first delivery
                    if (oneShotRequests != null && oneShotRequests.size() > 0) {
                        for (int j = 0; j < oneShotRequests.size(); j++) {
                            // removeUpdates can stop GPS and the LBS thread here when this was the
                            // last listener.
                            removeUpdates(((LocationRequest) oneShotRequests.get(j)).listener);
                        }
                        oneShotRequests.clear();
                    }
                    // Saving the result lets getLocation return it later, even when lastLocation
                    // is null.
                    if (lastLocation != null)
                        LocationCache.saveLocation(context, lastLocation);
                }
            } catch (Throwable e) {
                // ignored
            }
        }
    }


}
