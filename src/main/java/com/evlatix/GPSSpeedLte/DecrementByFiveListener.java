package com.evlatix.GPSSpeedLte;

import android.view.View;

final class DecrementByFiveListener implements View.OnClickListener {

	private OverSpeedEditTextPreference preference;

	DecrementByFiveListener(OverSpeedEditTextPreference preference) {
		this.preference=preference;
	}

	public final void onClick(View v) {
		//---decrement the speed value by five---
		if (preference.speedText.getText().length() == 0) return; // an emptied field has no speed to step
		// Only values of 5 or more are stepped down, so the field never drops below 0. For
		// example, 7 becomes 2 and 4 stays 4.
		if (Integer.parseInt(preference.speedText.getText().toString())>4) {
			int speed =
					Integer.parseInt(preference.speedText.getText().toString())-5;
			preference.speedText.setText(String.valueOf(speed));
		}
	}
}
