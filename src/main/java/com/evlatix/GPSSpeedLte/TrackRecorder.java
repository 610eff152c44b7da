package com.evlatix.GPSSpeedLte;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * The points of the route being recorded, oldest first, each with its time and satellite count.
 */
final class TrackRecorder {
	final ArrayList<RecordedGeoPoint> points = new ArrayList<RecordedGeoPoint>();

	final ArrayList<RecordedGeoPoint> getPoints() {
		return points;
	}

	final void addPoint(GeoPoint point, int satellites) {
		// The time is taken at recording, not from the fix.
		points.add(new RecordedGeoPoint(point.getLatitudeE6(), point.getLongitudeE6(), System.currentTimeMillis(), satellites));
	}

	/** replaces the newest point; with no points yet the point is added */
	final void replacePoint(GeoPoint point, int satellites) {
		if (!points.isEmpty()) {
			// Removing the newest point keeps the list oldest-first; the replacement gets a new
			// time.
			points.remove(points.size() - 1);
		}
		addPoint(point, satellites);
	}
}
