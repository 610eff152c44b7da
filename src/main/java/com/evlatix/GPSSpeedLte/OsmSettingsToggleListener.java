package com.evlatix.GPSSpeedLte;

import android.view.View;

/**
 * The default-account check box decides whether the user and password fields can be edited.
 */
final class OsmSettingsToggleListener implements View.OnClickListener {
	private OSMSettings activity;

	OsmSettingsToggleListener(OSMSettings activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// Checked means the default account, so both fields are disabled; unchecking enables them
		// again.
		activity.useDefault = activity.defaultCheckBox.isChecked();
		activity.userField.setEnabled(!activity.useDefault);
		activity.passwordField.setEnabled(!activity.useDefault);
	}
}
