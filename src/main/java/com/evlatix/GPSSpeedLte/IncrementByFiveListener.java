package com.evlatix.GPSSpeedLte;

import android.view.View;

final class IncrementByFiveListener implements View.OnClickListener {

	private OverSpeedEditTextPreference preference;

	IncrementByFiveListener(OverSpeedEditTextPreference preference) {
		this.preference=preference;
	}

	public final void onClick(View v) {
		//---increment the speed value by five---
		int speed =
				Integer.parseInt(preference.speedText.getText().toString())+5;
		preference.speedText.setText(String.valueOf(speed));
	}
}
