package com.evlatix.GPSSpeedLte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToneGenerator;

/** Live speed on the HUD: GPS fixes through LocationUpdateListener into the screen and the service. */
@RunWith(RobolectricTestRunner.class)
public class LiveSpeedTest {
	/** degrees of latitude per metre north */
	private static final double DEG_PER_M = 1 / 111195.0;
	private Host host;
	private ShadowLocationManager gps;
	/**
	 * Fix times start well above zero and only grow; dt is the gap since the previous fix.
	 */
	private long time = 1000000;
	private float bearing = 0;

	@Before
	public void start() {
		host = new Host().startApp();
		gps = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
	}

	private void fix(double lat, double lon, long dt, float accuracy, float speed) {
		time += dt;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(time);
		// Elapsed time in nanoseconds is kept in step with the fix time.
		location.setElapsedRealtimeNanos(time * 1000000);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setBearing(bearing);
		gps.simulateLocation(location);
		host.idle();
	}

	/** five fixes one second apart, 15 m north each, seen by a GPS that reports 15 m/s */
	private void drive(double lat) {
		for (int i = 0; i < 5; i++) {
			fix(lat + i * 15 * DEG_PER_M, 8.5, 1000, 5, 15);
		}
	}

	private double tripMetres() {
		// distanceA is held in earth radii; times earthRadius (km) times 1000 gives metres.
		return GPSSpeedLte.distanceA * GPSSpeedLte.earthRadius * 1000;
	}

	@Test
	public void fixesShowSpeedTripAndReachTheService() {
		// Five fixes 15 m apart are four steps: 60 m in 4000 ms, 15 m/s, shown as 54 km/h.
		drive(47.0);
		assertEquals("54", host.activity.speedText.getText().toString());
		assertEquals(60, tripMetres(), 0.5);
		assertEquals(54, GPSSpeedLte.maxSpeedA * GPSSpeedLte.earthRadius, 0.01);
		assertEquals(4000, GPSSpeedLte.timeA);
		assertEquals(View.INVISIBLE, host.activity.gpsIndicator.getVisibility());
		// the first two fixes are added, the later ones of the same speed and bearing replace the newest
		assertEquals(2, host.service.routeTrack.getPoints().size());
		// The kept second point is the newest fix, 60 m north, in microdegrees.
		assertEquals((int) ((47.0 + 60 * DEG_PER_M) * 1E6), host.service.routeTrack.getPoints().get(1).getLatitudeE6());

		host.activity.toggleSpeedUnits();
		fix(47.0 + 75 * DEG_PER_M, 8.5, 1000, 5, 15);
		// 15 m/s is 33.6 mph, shown as 33.
		assertEquals("33", host.activity.speedText.getText().toString());

		for (bearing = 0; bearing <= 180; bearing += 90) { // GPS bearings are true-north bearings
			fix(47.0 + (90 + bearing / 6) * DEG_PER_M, 8.5, 1000, 5, 15);
			assertEquals(bearing, GPSSpeedLte.bearing, 0); // what the compass gauge, the status dialog and the map show
		}
	}

	@Test
	public void overTheLimitItBeepsOnlyWithTheSoundWarningOn() {
		// 15 m/s is over a limit of 10. No tone plays until soundWarning is on, and none after the
		// limit rises to 20.
		host.activity.setSpeedLimit(10);
		drive(47.0);
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		host.activity.soundWarning = true;
		fix(47.0 + 75 * DEG_PER_M, 8.5, 1000, 5, 15);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		host.activity.setSpeedLimit(20);
		fix(47.0 + 90 * DEG_PER_M, 8.5, 1000, 5, 15);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void badAccuracyOrTooBigAJumpIsNotCounted() {
		drive(47.0);
		double trip = tripMetres();
		// 30 m accuracy rejects the fix and zeroes the shown speed.
		fix(47.0 + 90 * DEG_PER_M, 8.5, 1000, 30, 15);
		assertEquals(trip, tripMetres(), 1e-9);
		assertEquals(0, GPSSpeedLte.displaySpeeds[0]);
		fix(47.0 + 105 * DEG_PER_M, 8.5, 1000, 5, 15); // previous fix was inaccurate
		assertEquals(trip, tripMetres(), 1e-9);
		fix(47.0 + 400 * DEG_PER_M, 8.5, 1000, 5, 15); // a jump of 295 m in a second
		assertEquals(trip, tripMetres(), 1e-9);
		fix(47.0 + 415 * DEG_PER_M, 8.5, 1000, 15.9f, 15);
		assertEquals(trip + 15, tripMetres(), 0.5);
		// 15.9 m accuracy is counted; 16 m is not.
		fix(47.0 + 430 * DEG_PER_M, 8.5, 1000, 16, 15);
		assertEquals(trip + 15, tripMetres(), 0.5);
	}

	@Test
	public void southOfTheEquatorSpeedIsComputed() {
		drive(-33.9);
		assertEquals("54", host.activity.speedText.getText().toString());
		assertEquals(60, tripMetres(), 0.5);
	}

	@Test
	public void standingStillAndAnUnlikelyPositionSpeedUseTheRightReading() {
		drive(47.0);
		// Position speed of 0.3 m/s reads as 0. When position speed (20) is far from GPS speed
		// (10), GPS wins. A close pair (11 against 10.5) keeps the position speed.
		fix(47.0 + 60.3 * DEG_PER_M, 8.5, 1000, 5, 0.2f); // 0.3 m: standing still
		assertEquals(0, host.activity.speeds[0], 0);
		fix(47.0 + 80.3 * DEG_PER_M, 8.5, 1000, 5, 10); // 20 m/s by position against 10 by GPS
		assertEquals(10, host.activity.speeds[0], 0);
		fix(47.0 + 91.3 * DEG_PER_M, 8.5, 1000, 5, 10.5f); // 11 m/s: within the tolerance
		assertEquals(11, host.activity.speeds[0], 0.05);
		for (int i : new int[] { 7, 31, 80 }) { // latitudes where the cosine of no step rounds to a hair above 1
			fix(47.0 + (i - 1) * 15 * DEG_PER_M, 8.5, 1000, 5, 15);
			fix(47.0 + i * 15 * DEG_PER_M, 8.5, 1000, 5, 15);
			assertEquals(54, GPSSpeedLte.displaySpeeds[0]);
			fix(47.0 + i * 15 * DEG_PER_M, 8.5, 1000, 5, 15); // the same place again: standing still
			assertEquals(0, GPSSpeedLte.displaySpeeds[0]);
		}
	}

	@Test
	public void fixIntervalsAreCountedInTheirBins() {
		// Gaps of 1.5, 2.5 and 3.5 s fall in the 1, 2 and 3 s bins; the 5 s and 1 s gaps in none.
		// timeA sums every gap: 1.5 + 2.5 + 3.5 + 5 + 1 = 13.5 s.
		fix(47.0, 8.5, 1000, 5, 10);
		fix(47.0 + 15 * DEG_PER_M, 8.5, 1500, 5, 10);
		fix(47.0 + 30 * DEG_PER_M, 8.5, 2500, 5, 6);
		fix(47.0 + 45 * DEG_PER_M, 8.5, 3500, 5, 4);
		fix(47.0 + 60 * DEG_PER_M, 8.5, 5000, 5, 3);
		fix(47.0 + 75 * DEG_PER_M, 8.5, 1000, 5, 15);
		GPSSpeedLte a = host.activity;
		assertEquals(1, a.fixes1sA); // 1.5 s; exactly 1 s is in no bin
		assertEquals(1, a.fixes2sA);
		assertEquals(1, a.fixes3sA);
		assertEquals(13500, GPSSpeedLte.timeA);
	}

	@Test
	public void turningGpsOffAndOnShowsAndClearsTheDialog() {
		// Dialog 3 shows while GPS is off. Turning GPS back on removes it, and speed shows again.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		host.idle();
		assertTrue(shadowOf(host.activity).getDialogById(3).isShowing());
		assertFalse(host.activity.gpsEnabled);
		assertEquals(View.VISIBLE, host.activity.gpsIndicator.getVisibility());
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		host.idle();
		assertNull(shadowOf(host.activity).getDialogById(3)); // removed, which dismisses it on a device
		assertTrue(host.activity.gpsEnabled);
		drive(47.0);
		assertEquals("54", host.activity.speedText.getText().toString());
	}
}
