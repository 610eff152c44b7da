/*
 * On a click, copies the default-account check box and the two text fields into the OSMSettings
 * screen's fields, then has that screen store them and close.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

/**
 * Takes the entered account, stores it and closes the screen.
 */
final class OsmSettingsSaveListener implements View.OnClickListener {
	private OSMSettings activity;

	OsmSettingsSaveListener(OSMSettings activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.useDefault = activity.defaultCheckBox.isChecked();
		activity.userName = activity.userField.getText().toString();
		activity.password = activity.passwordField.getText().toString();
		// saveSettings is called only after all three fields are set, so it stores this click's
		// values and not the ones the screen opened with.
		activity.saveSettings();
		activity.finish();
	}
}
