package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;

import com.amap.api.location.core.AMapLocException;
import com.aps.CoordinateTransform;
import com.aps.GeoFence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "lbs" provider: every interval it sends the manager's handler a fix (message 100) taken
 * from the network location provider, converted to map coordinates and completed with the place
 * names from the Geocoder; while the GPS provider has given a fix within two intervals, that fix is
 * sent instead. Each fix is also checked against the fence alerts and sent to the intent
 * listeners.
 */
class LbsLocationProvider implements Runnable {
	private final Context context;
	private final LocationRequestManager.LocationHandler handler;
	private final LocationRequestManager state;
	private final LocationManager locationManager;

	/* the GPS provider forwards its fixes here */
	final GpsFix gpsProvider = new GpsFix();

	/**
	 * Written by requestUpdates and read by the polling thread, hence volatile.
	 */
	private volatile long interval = 2000;
	private volatile boolean running = false;

	private final List<Fence> fences = new ArrayList<Fence>();
	private final List<PendingIntent> intents = new ArrayList<PendingIntent>();

	LbsLocationProvider(Context context, LocationRequestManager.LocationHandler handler,
			LocationRequestManager state) {
		this.context = context;
		this.handler = handler;
		this.state = state;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	void requestUpdates(long minTime) {
		// Floor of 1000 ms: a smaller or negative minTime still polls once a second.
		interval = Math.max(minTime, 1000);
		running = true;
	}

	void stop() {
		// The loop sees this after its current sleep; the lists are cleared under the same lock
		// the notifications take.
		running = false;
		synchronized (this) {
			fences.clear();
			intents.clear();
		}
	}

	synchronized void addFenceAlert(GeoFence fence, PendingIntent intent) {
		fences.add(new Fence(fence, intent));
	}

	synchronized void removeFenceAlert(GeoFence fence, PendingIntent intent) {
		for (Iterator<Fence> it = fences.iterator(); it.hasNext();) {
			Fence f = it.next();
			// GeoFence equality ignores expiration, so every entry with the same centre, radius
			// and intent is removed.
			if (f.fence.equals(fence) && f.intent.equals(intent)) {
				it.remove();
			}
		}
	}

	synchronized void addIntentLocation(PendingIntent intent) {
		// Duplicates are skipped so each intent gets a fix only once.
		if (!intents.contains(intent)) {
			intents.add(intent);
		}
	}

	synchronized void removeIntentLocation(PendingIntent intent) {
		intents.remove(intent);
	}

	@Override
	public void run() {
		while (running && !Thread.currentThread().isInterrupted()) {
			// A GPS fix up to two intervals old wins: with an interval of 2000 ms, one up to 4000
			// ms old is used.
			AMapLocation fix = gpsProvider.freshFix(2 * interval);
			// Only a network fix is sent as message 100 and sets timeStamp; a fresh GPS fix goes
			// on to the fences and intents only.
			if (null == fix) {
				fix = networkFix();
				Message msg = new Message();
				msg.what = 100;
				msg.obj = fix;
				handler.sendMessage(msg);
				state.timeStamp = System.currentTimeMillis();
			}
			// Error fixes, failed network reads among them, reach the handler but no fence or
			// intent.
			if (0 == fix.getAMapException().getErrorCode()) {
				notifyFences(fix);
				notifyIntents(fix);
			}
			try {
				// An interrupt during the sleep ends the thread at once.
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private AMapLocation networkFix() {
		Location last = null;
		try {
			if (null != locationManager) {
				last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// A missing location permission is reported as an auth error; any other failure ends
			// up as unknown.
			AMapLocation failed = new AMapLocation("lbs");
			failed.setAMapException(new AMapLocException(AMapLocException.ERROR_FAILURE_AUTH));
			return failed;
		} catch (Throwable e) {
			last = null;
		}
		if (null == last) {
			AMapLocation failed = new AMapLocation("lbs");
			failed.setAMapException(new AMapLocException(AMapLocException.ERROR_UNKNOWN));
			return failed;
		}
		AMapLocation fix = new AMapLocation(last);
		fix.setProvider("lbs");
		// Only points inside China are converted; elsewhere the raw coordinates stay.
		if (!CoordinateTransform.outOfChina(last.getLatitude(), last.getLongitude())) {
			// gpsToAMap takes longitude first and returns {longitude, latitude}.
			double[] converted = CoordinateTransform.gpsToAMap(last.getLongitude(), last.getLatitude());
			fix.setLongitude(converted[0]);
			fix.setLatitude(converted[1]);
		}
		// The place is looked up with the raw, unconverted coordinates.
		fillPlace(fix, last);
		return fix;
	}

	private void fillPlace(AMapLocation fix, Location raw) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			// A blocking lookup, made on the polling thread.
			List<Address> found = new Geocoder(context).getFromLocation(raw.getLatitude(), raw.getLongitude(), 1);
			if (null == found || found.isEmpty()) {
				return;
			}
			Address address = found.get(0);
			fix.setProvince(nonNull(address.getAdminArea()));
			fix.setCity(nonNull(address.getLocality()));
			fix.setDistrict(nonNull(address.getSubLocality()));
			fix.setStreet(nonNull(address.getThoroughfare()));
			// the Geocoder knows no city or area codes: those stay empty
		} catch (Throwable e) {
			// the fix stays valid without its place
		}
	}

	private static String nonNull(String s) {
		return (null == s) ? "" : s;
	}

	private void notifyFences(AMapLocation fix) {
		// Fences are collected under the lock and sent after it, so no send holds the lock.
		List<Fence> entered = new ArrayList<Fence>();
		List<Fence> left = new ArrayList<Fence>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Iterator<Fence> it = fences.iterator(); it.hasNext();) {
				Fence f = it.next();
				// Expired fences are dropped only when a valid fix is checked.
				if (f.fence.isExpired(now)) {
					it.remove();
					continue;
				}
				boolean inside = f.fence.contains(fix.getLatitude(), fix.getLongitude());
				// Only a change of side is sent: a new fence starts outside, so a first fix inside
				// sends entering and a first fix outside sends nothing.
				if (inside != f.inside) {
					f.inside = inside;
					(inside ? entered : left).add(f);
				}
			}
		}
		for (Fence f : entered) {
			send(f.intent, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		}
		for (Fence f : left) {
			send(f.intent, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		}
	}

	private void notifyIntents(AMapLocation fix) {
		List<PendingIntent> targets;
		synchronized (this) {
			// A copy, so the sends run outside the lock and a cancelled intent can be removed
			// during the loop.
			targets = new ArrayList<PendingIntent>(intents);
		}
		for (PendingIntent intent : targets) {
			send(intent, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, (Location) fix));
		}
	}

	private void send(PendingIntent target, Intent fill) {
		try {
			target.send(context, 0, fill);
		} catch (PendingIntent.CanceledException e) {
			// A cancelled intent no longer receives location fixes.
			synchronized (this) {
				intents.remove(target);
			}
		}
	}

	/**
	 * The last GPS fix, as the GPS provider forwards it.
	 */
	static class GpsFix {
		private AMapLocation last;
		private long at;

		synchronized void onLocationChanged(AMapLocation location) {
			if (null != location) {
				last = location;
				at = System.currentTimeMillis();
			}
		}

		/**
		 * Null when no GPS fix has arrived or the last one is older than maxAge.
		 */
		synchronized AMapLocation freshFix(long maxAge) {
			return (null != last && System.currentTimeMillis() - at <= maxAge) ? last : null;
		}
	}

	private static class Fence {
		final GeoFence fence;
		final PendingIntent intent;
		boolean inside = false;

		Fence(GeoFence fence, PendingIntent intent) {
			this.fence = fence;
			this.intent = intent;
		}
	}
}
