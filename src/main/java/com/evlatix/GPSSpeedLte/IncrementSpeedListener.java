package com.evlatix.GPSSpeedLte;

import android.view.View;

final class IncrementSpeedListener implements View.OnClickListener {

	private OverSpeedEditTextPreference preference;

	IncrementSpeedListener(OverSpeedEditTextPreference preference) {
		this.preference=preference;
	}

	public final void onClick(View v) {
		//---increment the speed value---
		if (preference.speedText.getText().length() == 0) return; // an emptied field has no speed to step
		// There is no upper bound here either: 99 becomes 100.
		int speed =
				Integer.parseInt(preference.speedText.getText().toString())+1;
		preference.speedText.setText(String.valueOf(speed));
	}
}
