/*
 * Plain holder for a latitude and longitude pair, both doubles.
 */
package com.evlatix.GPSSpeedLte;

public final class LatLonPair {
	  double latitude;
      double longitude;
}
