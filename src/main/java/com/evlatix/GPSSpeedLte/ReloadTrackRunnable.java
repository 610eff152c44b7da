/*
 * Runnable that has the map track activity reload its track when run.
 */
package com.evlatix.GPSSpeedLte;

final class ReloadTrackRunnable implements Runnable {
	private MapTrackActivity activity;
	 ReloadTrackRunnable(MapTrackActivity activity) {
		this.activity = activity;
	}
	
	 public final void run() {
		activity.reloadTrack();		
	}
}
