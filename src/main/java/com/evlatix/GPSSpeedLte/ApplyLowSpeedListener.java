/*
 * Applies the low preset from its text field as the new speed limit and closes the speed dialog.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class ApplyLowSpeedListener implements View.OnClickListener {
	private GPSSpeedLte activity;
	ApplyLowSpeedListener(GPSSpeedLte activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		// Text that is not a plain integer makes parseInt throw; 18 becomes 18*1000/3600 = 5.0,
		// and is then divided by imperialFactor if useImperial is set.
		float limit = (float) (Integer.parseInt(activity.lowSpeedText.getText().toString())
				*1000/(3600f*(GPSSpeedLte.useImperial ? GPSSpeedLte.imperialFactor : 1.0)));
		activity.setSpeedLimit(limit);
		activity.speedDialog.dismiss();
	}
}
