/*
 * Robolectric tests with native graphics. The first two start the app through Host, whose startApp
 * runs the service and the main activity until both loopers are idle; they then read the screens
 * the app asked to start and feed the activity's handler further check results. The other tests
 * call helpers directly: map projection, heading, route bounds, track length, picture scaling,
 * storage, compass names, gauge dragging and sizing, and the service's area test.
 */
package com.evlatix.GPSSpeedLte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.tile.MercatorProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The service's build checks and the screens they lead to; the helpers that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChecksTest {

	@Test
	public void thisBuildStaysLockedAndOpensTheBadHashScreen() {
		// The asserts below rely on the check results having already reached the activity while
		// startApp idled the loopers.
		Host host = new Host().startApp();
		assertTrue(host.activity.featureReady);
		assertTrue(host.activity.featureLocked);
		assertTrue(LicenseCheckActivity.licenseChecked);
		assertFalse(LicenseCheckActivity.licenseValid);
		// GPSReader is built from this very intent, so the fields it shows come from what the app
		// put into it.
		Intent screen = host.nextStarted();
		assertEquals(GPSReader.class.getName(), screen.getComponent().getClassName());
		GPSReader reader = Robolectric.buildActivity(GPSReader.class, screen).setup().get();
		assertEquals("BADHASH", ((TextView) reader.findViewById(R.id.bh_fullname)).getText().toString());
		assertEquals("1.0 Lite", ((TextView) reader.findViewById(R.id.bh_version)).getText().toString());
		// The hash field shows the hashCode of the certificate Host installed; the checksum field
		// shows 0.
		assertEquals(String.valueOf(Host.SIGNATURE.hashCode()), ((TextView) reader.findViewById(R.id.bh_hash)).getText().toString());
		assertEquals("0", ((TextView) reader.findViewById(R.id.bh_crc)).getText().toString());

		// the expected hash alone does not pass: the reflected route of the check never decodes here
		host.service.signatureHash = 527609127;
		// reflectedSignatureHash is still 0 after startup, so isSignatureValid passes only once it
		// is set to the same value as signatureHash.
		assertEquals(0, host.service.reflectedSignatureHash);
		assertFalse(host.service.isSignatureValid());
		host.service.reflectedSignatureHash = 527609127;
		assertTrue(host.service.isSignatureValid());
		assertFalse(host.service.isDebugSignature());
	}

	/**
	 * Sends the activity's handler a message with what 940 and the three check flags in its data,
	 * runs both loopers, and returns the next screen the app asked for, or null when it asked for
	 * none.
	 */
	private Intent status(Host host, boolean sigOK, boolean crcOK, boolean blockedAds) {
		host.activity.featureReady = false;
		Bundle bundle = new Bundle();
		bundle.putBoolean("sigOK", sigOK);
		bundle.putBoolean("crcOK", crcOK);
		bundle.putBoolean("blockedAds", blockedAds);
		Message message = Message.obtain(null, 940);
		message.setData(bundle);
		host.activity.handler.handleMessage(message);
		// The handler's follow-up work may be posted rather than run at once, so both loopers are
		// run before the started screen is read.
		host.idle();
		return host.nextStarted();
	}

	@Test
	public void eachCheckResultAsksForItsScreen() {
		Host host = new Host().startApp();
		// Takes the screen from startup off the queue, so each later nextStarted sees only the
		// screen its own message asked for.
		host.nextStarted();
		// Good signature but bad checksum: the screen asked for has fullname UNLICENSED and the
		// features stay locked.
		Intent screen = status(host, true, false, false);
		assertEquals("UNLICENSED", screen.getStringExtra("fullname"));
		assertTrue(host.activity.featureLocked);
		// With all three flags true the GPSListener screen is asked for, named NoAds_0, and that
		// name is shown once it is built.
		screen = status(host, true, true, true);
		assertEquals(GPSListener.class.getName(), screen.getComponent().getClassName());
		assertEquals("NoAds_0", screen.getStringExtra("fullname"));
		GPSListener listener = Robolectric.buildActivity(GPSListener.class, screen).setup().get();
		assertEquals("NoAds_0", ((TextView) listener.findViewById(R.id.na_fullname)).getText().toString());
		// Both checks pass and no ads are blocked: no screen is started and the features unlock.
		assertNull(status(host, true, true, false));
		assertFalse(host.activity.featureLocked);
	}

	@Test
	public void mercatorProjectionMapsBetweenDegreesPixelsAndTiles() {
		// getMapSize(2) is 1024, so at zoom 1 the map is 512 pixels across and latitude 0,
		// longitude 0 lands on its centre, 256,256.
		Point p = MercatorProjection.latLonToPixels(0, 0, 1, null);
		assertEquals(256, p.x);
		assertEquals(256, p.y);
		// Near the pole and at longitude 180 the point lands on the last column, 511, and the top
		// row, 0, so the result stays inside the map.
		p = MercatorProjection.latLonToPixels(89.9, 180, 1, null);
		assertEquals(511, p.x);
		assertEquals(0, p.y);
		// A round trip through pixels at zoom 10 comes back within 1000 millionths of a degree of
		// where it started.
		p = MercatorProjection.latLonToPixels(51.5, -0.12, 10, null);
		GeoPoint back = MercatorProjection.pixelsToLatLon(p.x, p.y, 10);
		assertEquals(51500000, back.getLatitudeE6(), 1000);
		assertEquals(-120000, back.getLongitudeE6(), 1000);
		// Tiles are 256 pixels wide, so pixels 300 and 511 both fall in tile 1.
		p = MercatorProjection.pixelsToTile(300, 511, null);
		assertEquals(1, p.x);
		assertEquals(1, p.y);
		// At zoom 0 one pixel covers about 156543 metres, the equator's length split over 256
		// pixels.
		assertEquals(156543.03, MercatorProjection.getGroundResolution(0), 0.01);
		assertEquals(1024, MercatorProjection.getMapSize(2));
	}

	@Test
	public void headingFollowsTheBearingUntilItIsLost() {
		Heading heading = new Heading();
		// Before any offset is set, bearing 300 reads as heading 30; an offset of 10 then gives
		// 310, so the offset is added to the bearing.
		heading.setBearing(300);
		assertEquals(30, heading.computeHeading(), 0.001);
		heading.setOffset(10);
		assertEquals(310, heading.computeHeading(), 0.001);
		heading.setTrueNorth(true);
		heading.setOffset(0);
		assertEquals(300, heading.computeHeading(), 0.001);
		// Once the bearing is marked lost, a new bearing of 100 is ignored and the last heading,
		// 300, is kept until hasBearing is set again.
		heading.setHasBearing(false);
		heading.setBearing(100);
		assertEquals(300, heading.computeHeading(), 0.001);
		heading.setHasBearing(true);
		assertEquals(100, heading.computeHeading(), 0.001);
	}

	@Test
	public void routeBoundsIncludeEveryPoint() {
		Route route = new Route();
		route.points = new LatLonPair[3];
		double[][] at = { { 51.5, -0.1 }, { 51.4, -0.3 }, { 51.7, 0.2 } };
		for (int i = 0; i < 3; i++) {
			route.points[i] = new LatLonPair();
			route.points[i].latitude = at[i][0];
			route.points[i].longitude = at[i][1];
		}
		// computeBounds stores the extremes in millionths of a degree, so 51.7 becomes 51700000
		// and -0.3 becomes -300000.
		route.computeBounds();
		assertEquals(51700000, route.maxLat);
		assertEquals(200000, route.maxLon);
		assertEquals(51400000, route.minLat);
		assertEquals(-300000, route.minLon);
	}

	@Test
	public void tracksOfTooFewPointsOrTooSmallAnAreaAreNotLongEnough() {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i < 99; i++) {
			points.add(new GeoPoint(47000000 + i * 30, 8500000));
		}
		assertFalse(AppUtils.isTrackLongEnough(points)); // 99 points over 330 m
		// The hundredth point, 3000 millionths of a degree from the first, gives both enough
		// points and a large enough extent.
		points.add(new GeoPoint(47003000, 8500000));
		assertTrue(AppUtils.isTrackLongEnough(points));
		points.clear();
		for (int i = 0; i < 100; i++) {
			// Here the 100 points are only 1980 millionths of a degree apart end to end, so the
			// count alone does not pass.
			points.add(new GeoPoint(47000000 + i * 20, 8500000));
		}
		assertFalse(AppUtils.isTrackLongEnough(points)); // 100 points over 220 m
		assertFalse(AppUtils.isTrackLongEnough(null));
	}

	@Test
	public void picturesAreScaledByPowersOfTwoAndTheDataFolderNeedsStorage() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "big.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// A 400 by 200 picture asked for at width 100 is scaled down by 4 and keeps its 2 to 1
		// shape.
		Drawable drawable = AppUtils.decodeScaledDrawable(context, file.getPath(), 100);
		assertEquals(100, drawable.getIntrinsicWidth());
		assertEquals(50, drawable.getIntrinsicHeight());
		// Asked for at its own width, 400, the picture stays at full size.
		assertEquals(400, AppUtils.decodeScaledDrawable(context, file.getPath(), 400).getIntrinsicWidth());

		// canWriteDataDir needs mounted storage and creates the data folder there; with storage
		// removed it returns false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AppUtils.canWriteDataDir());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "data").isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(AppUtils.canWriteDataDir());
	}

	@Test
	public void compassNamesSixteenDirections() {
		GaugeView compass = new GaugeView(6, 0, 0, 160, 160, 0xFF00FF00);
		// Sixteen names give sectors of 22.5 degrees, each centred on its direction, so N covers
		// up to 11.25: 11 is N, 12 is NNE, 348 is NNW and 349 is N again, while a negative heading
		// draws err.
		int[] headings = { 0, 11, 12, 90, 180, 348, 349, -40 };
		String[] names = { "N", "N", "NNE", "E", "S", "NNW", "N", "err" };
		for (int i = 0; i < headings.length; i++) {
			// TextCanvas keeps each string drawn on it, so the test looks for the name among them.
			Host.TextCanvas canvas = new Host.TextCanvas();
			compass.draw(canvas, new Paint(), headings[i]);
			assertTrue(headings[i] + " " + canvas.texts, canvas.texts.contains(names[i]));
		}
	}

	@Test
	public void gaugesMoveAndResizeWithinTheirLimits() {
		GaugeView gauge = new GaugeView(0, 0, 0, 160, 160, 0xFF00FF00);
		// A 160-square gauge at the origin, set inside a 320 by 470 area.
		gauge.setLayout(0, 0, 160, 160, 0xFF00FF00, 320, 470);
		// Grabbed at its centre, 80,80, the gauge moves: dragging to 100,120 shifts it by 20
		// across and 40 down.
		gauge.setDragging(true, 80, 80);
		gauge.dragTo(100, 120);
		assertEquals(20, gauge.getLeft(), 0);
		assertEquals(40, gauge.getTop(), 0);
		gauge.dragTo(-200, 120); // its centre would leave the screen
		assertEquals(20, gauge.getLeft(), 0);

		gauge.setLayout(0, 0, 160, 160, 0xFF00FF00, 320, 470);
		// Grabbed at a corner the gauge is resized: dragged to 40,60 it becomes 120 wide, with
		// left and top both at 40.
		gauge.setDragging(true, 15, 15); // the top left corner
		gauge.dragTo(40, 60);
		assertEquals(120, gauge.getWidth(), 0);
		assertEquals(40, gauge.getLeft(), 0);
		assertEquals(40, gauge.getTop(), 0);
		gauge.dragTo(100, 100); // would be 60 wide: below the least size
		assertEquals(120, gauge.getWidth(), 0);

		// scale(3) widens the gauge by 60 to 180 and moves its left edge from 40 to 10, so its
		// centre stays at 100.
		gauge.scale(3);
		assertEquals(180, gauge.getWidth(), 0);
		assertEquals(10, gauge.getLeft(), 0);
		gauge.scale(-1); // would be 90 wide: not above the least size
		assertEquals(180, gauge.getWidth(), 0);
		// isChanged reports the moves and the resizing done above.
		assertTrue(gauge.isChanged());
	}

	@Test
	public void pointsNearTheKnownAreasAreExcluded() {
		RouteService service = Robolectric.buildService(RouteService.class).create().get();
		// Coordinates are in millionths of a degree: a point up to 3899 away on each axis from the
		// first area still counts, while 3900 away in latitude does not.
		assertTrue(service.isInGeoBounds(35034000, -80824000));
		assertTrue(service.isInGeoBounds(35034000 + 3899, -80824000 - 3899));
		assertFalse(service.isInGeoBounds(35034000 + 3900, -80824000));
		assertTrue(service.isInGeoBounds(35316000, -80764000));
		assertFalse(service.isInGeoBounds(47000000, 8500000));
	}
}
