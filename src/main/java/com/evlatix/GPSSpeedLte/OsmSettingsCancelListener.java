/*
 * Keeps the OSMSettings screen it was built with and, on a click, only calls finish on it, so the
 * entered text is dropped.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

/**
 * Closes the screen without storing anything.
 */
final class OsmSettingsCancelListener implements View.OnClickListener {
	private OSMSettings activity;

	OsmSettingsCancelListener(OSMSettings activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
