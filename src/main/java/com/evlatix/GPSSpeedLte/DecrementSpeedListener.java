/*
 * Minus button for the over-speed preference dialog: it lowers the typed speed by one and never
 * goes below zero.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class DecrementSpeedListener implements View.OnClickListener {

	private OverSpeedEditTextPreference preference;

	DecrementSpeedListener(OverSpeedEditTextPreference preference) {
		this.preference=preference;
	}

	public final void onClick(View v) {
		//---decrement the speed value---
		if (preference.speedText.getText().length() == 0) return; // an emptied field has no speed to step
		// Only values of 1 or more are stepped, so 0 stays 0. Text that is not a whole number
		// makes parseInt throw NumberFormatException.
		if (Integer.parseInt(preference.speedText.getText().toString())>0) {
			int speed =
					Integer.parseInt(preference.speedText.getText().toString())-1;
			preference.speedText.setText(String.valueOf(speed));
		}
	}
}
