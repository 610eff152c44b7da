/*
 * Dialog button handler that cancels its dialog, opens the system location source settings screen,
 * and then discards dialog id 3 so it is rebuilt the next time it is shown.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener  {

	private GPSSpeedLte owner;

	OpenLocationSettingsListener(GPSSpeedLte owner) {
		this.owner=owner;
	}
	

	@SuppressWarnings("deprecation")
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		owner.startActivity(gpsOptionsIntent);
		owner.removeDialog(3);
	}

}
