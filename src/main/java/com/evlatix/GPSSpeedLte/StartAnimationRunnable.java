/*
 * Runnable that rewinds the activity's scaleUpOut animation and plays it on the content layout;
 * the reset lets the same animation object run again.
 */
package com.evlatix.GPSSpeedLte;

final class StartAnimationRunnable implements Runnable {
	private MapTrackActivity activity;
	 StartAnimationRunnable(MapTrackActivity activity) {
		this.activity = activity;
	}	
	
	public final void run() {
		activity.scaleUpOut.reset();
		activity.contentLayout.startAnimation(activity.scaleUpOut);
	 }
}
