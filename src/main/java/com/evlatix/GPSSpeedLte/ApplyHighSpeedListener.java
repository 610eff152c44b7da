/*
 * Applies the high preset from its text field as the new speed limit, then closes the speed
 * dialog.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class ApplyHighSpeedListener implements View.OnClickListener {
	private GPSSpeedLte activity;
	ApplyHighSpeedListener(GPSSpeedLte activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// The value is multiplied by 1000/3600, so 72 gives 20.0; when useImperial is set it is
		// also divided by imperialFactor.
		float limit = (float) (Integer.parseInt(activity.highSpeedText.getText().toString())
				*1000/(3600f*(GPSSpeedLte.useImperial ? GPSSpeedLte.imperialFactor : 1.0)));
		activity.setSpeedLimit(limit);
		activity.speedDialog.dismiss();
	}
}
