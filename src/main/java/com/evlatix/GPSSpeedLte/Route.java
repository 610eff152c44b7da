/*
 * Holds a loaded track as parallel arrays of points and coordinate pairs, with its point count,
 * date and flags, and can compute integer micro-degree bounds over its points.
 */
package com.evlatix.GPSSpeedLte;

public final class Route 
{
	public LatLonPair[] points;
	public double[][] coordinates;
	public int selectedIndex;
	public int numPoints;
	public String date;
	public Boolean flagged;
	/**
	 * The bounds start at the opposite int extremes so the first point replaces them; with no
	 * points they keep those values, and a second computeBounds call only widens them.
	 */
	int maxLon = Integer.MIN_VALUE;
	int maxLat = Integer.MIN_VALUE;
	int minLon = Integer.MAX_VALUE;
	int minLat = Integer.MAX_VALUE;
	
	public Route()
	{
		coordinates = new double[0][];
		points      = new LatLonPair[0];
		flagged     = false;
		selectedIndex = 0;
	}
	
	/**
	 * Bounds are integer micro-degrees, taken over every point.
	 */
	public final void computeBounds() {
		for (int i = 0; i < points.length; i++) {
			double lon = points[i].longitude;
			double lat = points[i].latitude;
			
			maxLat = Math.max(maxLat,(int) (lat * 1E6));
			maxLon = Math.max(maxLon,(int) (lon * 1E6));
			minLat = Math.min(minLat,(int) (lat * 1E6));
			minLon = Math.min(minLon,(int) (lon * 1E6));
		}	
	}
	
}
