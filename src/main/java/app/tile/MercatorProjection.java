package app.tile;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;

public final class MercatorProjection {

	/**
	 * The size of the tile in pixels.
	 */
	private static int tileSize = 256;

	/**
	 * Limits a number to a given range.
	 */
	private static double clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	/**
	 * Returns the size of the complete image at the given zoom level in
	 * pixels.
	 */
	public static int getMapSize(int zoom) {
		// Each zoom step doubles the map; shifting by zoom equals tileSize * 2^zoom, so 256 at
		// zoom 0, 512 at zoom 1.
		return tileSize << zoom;
	}

	/**
	 * Transforms a latitude and longitude to pixel coordinates at a certain
	 * zoom level.
	 */
	public static Point latLonToPixels(double latitude, double longitude, int zoom, Point point) {
		if (point == null) {
			point = new Point();
		}

		// The latitude bound is where the Mercator y reaches the map edge, so poles never produce
		// infinite y.
		latitude = clip(latitude, -85.05112878, 85.05112878);
		longitude = clip(longitude, -180.0, 180.0);

		// Longitude maps linearly to a 0..1 fraction: -180 gives 0, 0 gives 0.5, 180 gives 1.
		double x = ((longitude + 180) / 360);

		double sinLatitude = Math.sin((latitude * Math.PI) / 180);
		// Mercator y as a 0..1 fraction from top; latitude 0 gives 0.5, positive latitudes give
		// smaller y.
		double y = 0.5 - (Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI));

		int mapSize = getMapSize(zoom);
		// Adding 0.5 rounds to nearest pixel, then clamps to the last pixel; at zoom 1 the map is
		// 512 pixels, so longitude 0 gives x 256.
		point.x = (int) clip((x * mapSize) + 0.5, 0, mapSize - 1);
		point.y = (int) clip((y * mapSize) + 0.5, 0, mapSize - 1);
		return point;
	}

	/**
	 * Transforms a pixel coordinate to a tile number.
	 */
	public static Point pixelsToTile(int pixelX, int pixelY, Point point) {
		if (point == null) {
			point = new Point();
		}

		// Integer division floors non-negative pixels: pixel 300 with 256-pixel tiles lands in
		// tile 1.
		point.x = pixelX / tileSize;
		point.y = pixelY / tileSize;
		return point;
	}

	/**
	 * Transforms pixel coordinates at a certain zoom level to a geo point.
	 */
	public static GeoPoint pixelsToLatLon(int pixelX, int pixelY, int zoom) {
		GeoPoint geoPoint = new GeoPoint(0, 0);
		double mapSize = tileSize << zoom;
		// The x fraction is recentred to -0.5..0.5, so multiplying by 360 yields -180..180
		// degrees.
		double x = (clip(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
		double y = 0.5 - (clip(pixelY, 0, mapSize - 1) / mapSize);

		// Inverse of the forward Mercator formula; the result is stored in microdegrees as
		// osmdroid E6 integers.
		geoPoint.setLatitudeE6((int) ((90 - (360 * Math.atan(Math.exp(-y * 2 * Math.PI))) / Math.PI) * 1000000));
		geoPoint.setLongitudeE6((int) ((360 * x) * 1000000));
		return geoPoint;
	}

	/**
	 * Resets the tile size to 256 pixels.
	 */
	public static void resetTileSize() {
		tileSize = 256;
	}

	/**
	 * Returns the ground resolution in meters per pixel at the equator for
	 * the given zoom level.
	 */
	public static double getGroundResolution(int zoomLevel) {
		// 6378137 is the earth radius in meters
		return Math.cos(clip(0, -85.05112878, 85.05112878) * Math.PI / 180) * 2 * Math.PI * 6378137
				/ (tileSize << zoomLevel);
	}

	public static int getTileSize() {
		return tileSize;
	}
}
