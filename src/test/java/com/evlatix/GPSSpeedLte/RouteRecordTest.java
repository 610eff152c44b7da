/*
 * Tests route recording and track display by driving the app through Host. record() starts the
 * app, posts location updates, idles and stops it; the tests then read the GPX files that appear
 * in folder. write() adds hand-made tracks to the same folder. The map tests open
 * MapTrackActivity, wait for the dialog id it shows and act on that dialog. They then check the
 * loaded track, the overlays, the map centre and the text drawn after a tap.
 */
package com.evlatix.GPSSpeedLte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Recording a route to GPX through the service, and the track map that shows saved tracks. */
@RunWith(RobolectricTestRunner.class)
public class RouteRecordTest {
	private Host host;
	private File folder;

	@Before
	public void start() {
		host = new Host();
		folder = new File(Environment.getExternalStorageDirectory(), "data/com.D52.GPSSpeed");
	}

	/** the app sends n points 10 m apart going north from 47.0, 8.5 */
	private void record(int n) {
		host.startApp();
		for (int i = 0; i < n; i++) {
			// Coordinates are passed in millionths of a degree. Each step adds 90, which is
			// 0.00009 degrees of latitude or about 10 m, so point 149 lands at 47013410, the
			// 47.013410 checked in aRecordedRouteIsSavedAsGpx.
			host.activity.postLocationUpdate(2, 47000000 + i * 90, 8500000);
		}
		// This fix adds no point, since record(150) yields exactly 150 trkpt elements.
		host.activity.postLocationUpdate(2, 35034000, -80824000); // in an excluded area
		host.idle();
		host.stopApp();
	}

	private void write(String name, String content) throws Exception {
		folder.mkdirs();
		FileWriter out = new FileWriter(new File(folder, name));
		out.write(content);
		out.close();
	}

	private MapTrackActivity openMap() {
		MapTrackActivity map = Robolectric.buildActivity(MapTrackActivity.class).setup().get();
		Host.layout(map);
		return map;
	}

	/**
	 * Waits until the screen asks for dialog id. Robolectric's showDialog(id, bundle) builds
	 * dialogs with onCreateDialog(id) alone, so the screen's onCreateDialog(id, bundle) is asked
	 * here for the dialog a device would show.
	 */
	private Dialog waitForDialog(MapTrackActivity map, int id) throws InterruptedException {
		// getLastShownDialogId is null until a dialog has been shown, so the comparison starts
		// from the boxed id and gives false instead of failing.
		Host.waitFor(() -> Integer.valueOf(id).equals(shadowOf(map).getLastShownDialogId()));
		Dialog dialog = map.onCreateDialog(id, null);
		dialog.show();
		return dialog;
	}

	@Test
	public void aRecordedRouteIsSavedAsGpx() throws Exception {
		record(150);
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".gpx"));
		assertEquals(1, files.length);
		// The name must be groups of 8, 6 and 3 digits, then the point count (150 here), then the
		// fixed suffix.
		assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}_\\d{3}_150_GPSSpeedLte\\.gpx"));
		String gpx = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertEquals(150, gpx.split("<trkpt ").length - 1);
		assertTrue(gpx.contains("<gpx version=\"1.1\""));
		assertTrue(gpx.contains("<trkpt lat=\"47.000000\" lon=\"8.500000\"><time>"));
		assertTrue(gpx.contains("<trkpt lat=\"47.013410\" lon=\"8.500000\">"));
	}

	@Test
	public void aShortRouteIsNotSaved() throws Exception {
		// 100 points produce no file while 150 do, so a route of this length is not saved.
		record(100);
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".gpx"));
		assertTrue(files == null || files.length == 0);
	}

	@Test
	public void savedTracksAreListedLoadedAndShown() throws Exception {
		record(150);
		// The first point uses commas as decimal separators, and the 51.12578 asserted after
		// loading shows they are read as points.
		write("my_track.gpx", "<gpx><trk><trkseg><trkpt lat=\"51,12578\" lon=\"-0,141234\"/><trkpt lat=\"51.1335\" lon=\"-0.108\"/></trkseg></trk></gpx>");
		MapTrackActivity map = openMap();
		AlertDialog picker = (AlertDialog) waitForDialog(map, 20);
		String labels = String.join("|", map.trackNames);
		assertTrue(labels, labels.contains("150 track points\n"));
		assertTrue(labels, labels.contains("??? track points\n"));
		// The test does not fix the order of trackFiles, so the row of my_track.gpx is found
		// before it is clicked.
		int hand = map.trackFiles[0].endsWith("my_track.gpx") ? 0 : 1;
		shadowOf(picker).clickOnItem(hand);
		Host.waitFor(() -> map.track != null && map.trackTask == null);
		assertEquals(2, map.track.points.length);
		assertEquals(51.12578, map.track.points[0].latitude, 1e-9);
		assertEquals(2, map.mapView.getOverlays().size());
		assertTrue(map.mapView.getOverlays().get(0) instanceof TrackPolylineOverlay);
		assertTrue(map.mapView.getOverlays().get(1) instanceof TrackLabelOverlay);
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		IGeoPoint center = map.mapView.getMapCenter();
		// the box is raised by a fifth of the span: centre 51.130412, -0.124617
		assertEquals(51130412, center.getLatitudeE6(), 3000);
		// The latitudes span 51.12578 to 51.1335, which is 0.00772. Raising the top by a fifth
		// (0.001544) moves the centre up by half that, from 51.12964 to 51.130412. The tolerance
		// of 3000 equals 0.003 degrees.
		assertEquals(-124617, center.getLongitudeE6(), 3000);
		map.mapView.getController().setCenter(new GeoPoint(48.0, 2.0));
		shadowOf(map).clickMenuItem(R.id.trackcenter);
		assertEquals(51130412, map.mapView.getMapCenter().getLatitudeE6(), 3000);

		// a tap just above the start marker shows its label and coordinates
		map.mapView.draw(new Host.TextCanvas());
		Point at = map.mapView.getProjection().toMapPixels(new GeoPoint(51.12578, -0.141234), null);
		// The map pixels become view coordinates when half the view size is added and the scroll
		// is subtracted; 10 pixels are then taken off y.
		float x = at.x + map.mapView.getWidth() / 2 - map.mapView.getScrollX(), y = at.y + map.mapView.getHeight() / 2 - map.mapView.getScrollY() - 10;
		long now = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.TextCanvas canvas = new Host.TextCanvas();
		map.mapView.draw(canvas);
		// TextCanvas collects the strings that are drawn. The start label and both coordinates
		// must appear and "Finish" must not, so the tap affects only the start marker.
		assertTrue(canvas.texts.toString(), canvas.texts.containsAll(java.util.Arrays.asList("Start", "51.12578", "-0.141234")));
		assertFalse(canvas.texts.contains("Finish"));
	}

	@Test
	public void errorsShowTheirDialogs() throws Exception {
		folder.mkdirs();
		waitForDialog(openMap(), 30); // no GPX files
		write("bad.gpx", "<gpx><trk><trkpt lat=\"x\"");
		write("empty.gpx", "<gpx><trk><trkseg/></trk></gpx>");
		// Both rows, the broken XML and the track with an empty segment, must lead to dialog 50,
		// so the listing order does not matter.
		for (int i = 0; i < 2; i++) {
			MapTrackActivity map = openMap();
			shadowOf((AlertDialog) waitForDialog(map, 20)).clickOnItem(i);
			waitForDialog(map, 50);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		waitForDialog(openMap(), 60);
	}
}
