package com.evlatix.GPSSpeedLte;

import android.view.View;

final class IncrementSpeedListener implements View.OnClickListener {

	private OverSpeedEditTextPreference preference;

	IncrementSpeedListener(OverSpeedEditTextPreference preference) {
		this.preference=preference;
	}

	public final void onClick(View v) {
		//---increment the speed value---
		int speed =
				Integer.parseInt(preference.speedText.getText().toString())+1;
		preference.speedText.setText(String.valueOf(speed));
	}
}
