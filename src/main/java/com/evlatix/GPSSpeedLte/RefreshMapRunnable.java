/*
 * Runnable that re-centres the map track activity on its track each time it runs.
 */
package com.evlatix.GPSSpeedLte;

final class RefreshMapRunnable implements Runnable {
	private MapTrackActivity activity;
	 RefreshMapRunnable(MapTrackActivity activity) {
		this.activity = activity;
	}
	
	 public final void run() {
		activity.centerOnTrack();
	}
}
