/*
 * Applies the medium preset from its text field as the new speed limit and closes the speed
 * dialog.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class ApplyMediumSpeedListener implements View.OnClickListener {
	private GPSSpeedLte activity;
	ApplyMediumSpeedListener(GPSSpeedLte activity) {
		this.activity = activity;
	}

	 public final void onClick(View v) {

		// Same conversion as the other presets: 54 gives 15.0, or 15.0 divided by imperialFactor
		// when useImperial is set.
		float limit = (float) (Integer.parseInt(activity.mediumSpeedText.getText().toString())
				*1000/(3600f*(GPSSpeedLte.useImperial ? GPSSpeedLte.imperialFactor : 1.0)));
		activity.setSpeedLimit(limit);
		activity.speedDialog.dismiss();
		
	}
}
