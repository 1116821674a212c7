/*
 * Robolectric tests for GpsUtil, GisLocation, CheckLocationUtil and RecordCoordinate, using a
 * shadowed LocationManager and Location objects built by the fix helper. The provider test
 * switches the shadow GPS provider on and off and reads the enablement back. The listener test
 * requests updates, closes, requests again, then simulates one fix. The comparison tests pin
 * isBetterLocation against one fixed best fix by time and accuracy offsets. The record test feeds
 * timed fixes to a RecordCoordinate with a 10000 interval and reads what its TrackRecorder
 * receives.
 */
package com.common.evrelin.basic.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.common.evrelin.basic.gps.location.GisLocation;
import com.common.evrelin.basic.gps.service.CheckLocationUtil;
import com.common.evrelin.basic.gps.service.LocationService;
import com.common.evrelin.basic.gps.service.RecordCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsHelpersTest {

	@Test
	public void gpsEnableFollowsTheGpsProvider() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(GpsUtil.isGpsEnable(context));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(GpsUtil.isGpsEnable(context));
	}

	@Test
	public void gisLocationGetsFixesAgainAfterCloseAndRestart() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final List<Long> fixes = new ArrayList<>();
		GisLocation.GisLocationListener listener = new GisLocation.GisLocationListener() {
			public void onGpsLocationChanged(Location location) {
				fixes.add(location.getTime());
			}
			public void onNetworkLocationChanged(Location location) {
			}
			public void onLocationAsTime(Location location) {
			}
		};
		GisLocation gis = new GisLocation(context);
		gis.requestLocationUpdates(1000, 0, listener);
		gis.close();
		gis.requestLocationUpdates(1000, 0, listener);
		// The simulated fix goes through the shadow manager, so it reaches only listeners
		// registered there at this moment.
		shadowOf(lm).simulateLocation(fix("gps", 5000, 10));
		// Idling the main looper lets any callback queued there run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// One entry shows the fix reached the listener once after the close-and-restart sequence.
		assertEquals("[5000]", fixes.toString());
		gis.close();
	}

	@Test
	public void betterLocationOnNewerOlderAndAccuracy() {
		Location best = fix("gps", 100000, 50);
		// Best is at 100000 with accuracy 50: a fix 5000 newer wins even at accuracy 500, and one
		// 5000 older loses even at accuracy 5.
		assertTrue(CheckLocationUtil.isBetterLocation(fix("gps", 105000, 500), best));
		assertFalse(CheckLocationUtil.isBetterLocation(fix("gps", 95000, 5), best));
		// Older by 1000 but more accurate (20 against 50) wins, even from another provider; older
		// and less accurate (80) loses.
		assertTrue(CheckLocationUtil.isBetterLocation(fix("network", 99000, 20), best));
		assertFalse(CheckLocationUtil.isBetterLocation(fix("gps", 99000, 80), best));
	}

	@Test
	public void newerLessAccurateFixWinsOnlyFromSameProviderWithin200() {
		Location best = fix("gps", 100000, 50);
		// Newer by 1000 with accuracy 150 is 100 worse: it wins from gps but not from network; at
		// 251 it is 201 worse and loses; with no best fix at all it wins.
		assertTrue(CheckLocationUtil.isBetterLocation(fix("gps", 101000, 150), best));
		assertFalse(CheckLocationUtil.isBetterLocation(fix("network", 101000, 150), best));
		assertFalse(CheckLocationUtil.isBetterLocation(fix("gps", 101000, 251), best));
		assertTrue(CheckLocationUtil.isBetterLocation(fix("gps", 101000, 251), null));
	}

	@Test
	public void recordHandsBestFixOfEachIntervalToRecorder() {
		final List<String> track = new ArrayList<>();
		// lastLocation is static, so it is cleared here to keep fixes from other tests out of this
		// track.
		RecordCoordinate.lastLocation = null;
		RecordCoordinate record = new RecordCoordinate(10000, new LocationService.TrackRecorder() {
			@Override
			public void record(Location location) {
				track.add(location.getTime() + "/" + (int) location.getAccuracy());
			}
		});
		record.record(fix("gps", 0, 20));
		record.record(fix("gps", 4000, 5));
		record.record(fix("gps", 8000, 30));
		record.record(fix("gps", 10000, 40));
		// Fixes up to exactly 10000 after the first one stay inside the first interval, so nothing
		// is handed over yet.
		assertEquals("[]", track.toString());
		// 10001 passes the interval boundary, which hands over the most accurate earlier fix,
		// 4000/5, not the newest.
		record.record(fix("gps", 10001, 50));
		record.record(fix("gps", 15000, 1));
		// 20002 ends the second interval, whose most accurate fix is 15000/1; the 10001 fix at
		// accuracy 50 loses to it.
		record.record(fix("gps", 20002, 9));
		assertEquals("[4000/5, 15000/1]", track.toString());
	}

	/**
	 * Only provider, time and accuracy are set; the comparisons and recording above read no
	 * coordinates.
	 */
	private static Location fix(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}
}
