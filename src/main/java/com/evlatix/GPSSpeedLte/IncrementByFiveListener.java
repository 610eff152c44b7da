package com.evlatix.GPSSpeedLte;

import android.view.View;

final class IncrementByFiveListener implements View.OnClickListener {

	private OverSpeedEditTextPreference preference;

	IncrementByFiveListener(OverSpeedEditTextPreference preference) {
		this.preference=preference;
	}

	public final void onClick(View v) {
		//---increment the speed value by five---
		if (preference.speedText.getText().length() == 0) return; // an emptied field has no speed to step
		// There is no upper bound: 95 becomes 100.
		int speed =
				Integer.parseInt(preference.speedText.getText().toString())+5;
		preference.speedText.setText(String.valueOf(speed));
	}
}
