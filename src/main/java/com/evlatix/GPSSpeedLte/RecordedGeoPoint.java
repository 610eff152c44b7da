/*
 * Holds a position in microdegrees, as GeoPoint does, along with the speed and timestamp recorded
 * there, both set only by the constructor.
 */
package com.evlatix.GPSSpeedLte;

import org.osmdroid.util.GeoPoint;

public class RecordedGeoPoint extends GeoPoint implements KeyHolder {
	protected final int speed;
	private long timestamp;

	public RecordedGeoPoint(final int pLatitudeE6, final int pLongitudeE6, final long time, final int speed) {
		super(pLatitudeE6, pLongitudeE6);
		timestamp = time;
		this.speed = speed;
	}

	public final long getTimestamp() {
		return timestamp;
	}
}
