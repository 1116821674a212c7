/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no
 * package registry here serves. After start() it hands the registered listeners, on the main
 * thread, the device's newest last known location from Android's LocationManager every scan span
 * until stop(); with an address from Android's Geocoder when the option asks for one.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			Location location = lastKnownLocation();
			// When no provider has a last known fix, this stub calls no listener at all, while
			// Baidu's client still reports to its listeners with an error location type.
			if (location != null) {
				String addr = option.isNeedAddress ? address(location) : null;
				BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), addr);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(bd);
				}
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	private String address(Location location) {
		if (!Geocoder.isPresent()) return null;
		try {
			List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list == null || list.isEmpty()) return null;
			Address a = list.get(0);
			if (a.getMaxAddressLineIndex() >= 0) return a.getAddressLine(0);
			StringBuilder sb = new StringBuilder();
			for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getThoroughfare() }) {
				if (part != null) sb.append(part);
			}
			return sb.length() == 0 ? null : sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
